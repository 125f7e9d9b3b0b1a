/*
 * Shows the items of a PushMessage received as a serializable intent extra in a two-column
 * GridView. The adapter and the item click listener are built over the same list. The extra key
 * comes from a character-masking step in the static initializer, which runs once before any
 * onCreate.
 */
package com.welvotro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.welvotro.card.PushMessage;

import java.util.List;

public class ListViewActivity extends Activity {
    private static final String extraKey;

    // Decodes the XOR-masked intent extra key.
    static {
    	char[] chars = "".toCharArray();
    	int length = chars.length;
    	int start = 0;
    	boolean flag = true;
    	// Each pass transforms one character; flag is never cleared, so the condition reduces to
    	// length > start.
    	while (!flag || (length > start)) {
    		int key = start;
    		char[] chars1 = chars;
    		while (true) {
    			char ch = chars1[start];
    			int mask;
    			// Masks repeat every five positions, for example position 6 gives key % 5 = 1 and
    			// mask 85.
    			switch (key % 5) {
	    	    	case 0:
	    	    		mask = 53;
	    	    		break;
	    	    	case 1:
	    	    		mask = 85;
	    	    		break;
	    	    	case 2:
	    	    		mask = 24;
	    	    		break;
	    	    	case 3:
	    	    		mask = 10;
	    	    		break;
	    	    	default:
	    	    		mask = 104;
    			}
    			chars1[start] = (char) (mask ^ ch);
    			start = key + 1;
    			if (length == 0) {
    				key = start;
    				start = length;
    				chars1 = chars;
    			} else {
    				break;
    			}
    		}
    		flag = true;
    	}
    	extraKey = new String(chars).intern();
    }

    private PushMessage groupData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // onCreate expects the launching intent to carry a PushMessage under extraKey;
            // groupData is read below without a null check.
            this.groupData = (PushMessage) getIntent().getSerializableExtra(extraKey);
            GridView gridView = new GridView(getApplicationContext());
            gridView.setNumColumns(2);
            List items = this.groupData.items;
            // The adapter and the click listener share one list instance, so a clicked position
            // indexes the same data the grid shows.
            gridView.setAdapter(new GridItemAdapter(this, Integer.MIN_VALUE, items));
            gridView.setOnItemClickListener(new GridItemClickListener(this, items));
            setContentView(gridView);
        }
    }
}
