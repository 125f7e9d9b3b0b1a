package com.welvotro.card;

import android.content.Context;
import android.net.Uri;

import com.welvotro.util.DirectoryUtils;
import com.welvotro.util.FileSaver;
import com.welvotro.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PushMessage implements Serializable {
	public int layoutType;
	public int position;
	public int maxItems;
	public int actionType;
	public int retryCount;
	public int sortOrder;
	public String htmlContent;
	public String content;
	public String targetUrl;
	public String rawJson;
	public String url;
	public String messageId;
	public String extraText;
	public String title;
	public String actionUrl;
	public String buttonText;
	public String fileName;
	public boolean shown;
	public boolean finished;
	public boolean required;
	public boolean cached;
	// paths of the images downloaded from rawJson
	public List localPaths;
	public List items;

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return url;
	}

	public boolean isSimpleType() {
		return layoutType == 0;
	}

	public boolean isFileType() {
		return layoutType == 1;
	}

	/**
	 * Downloads the images whose addresses rawJson lists (a JSON array) into the message's directory.
	 * @return the message with localPaths set, or null when one fails
	 */
	public static PushMessage downloadImages(Context context, PushMessage message) {
		try {
			JSONArray urls = new JSONArray(message.rawJson);
			List paths = new ArrayList();
			for (int i = 0; i < urls.length(); i++) {
				String url = urls.getString(i);
				byte[] data = HttpUtil.fetchBytes(url, 5, 5000, 4);
				String path = DirectoryUtils.getDirectory(context, message.messageId) + Uri.parse(url).getLastPathSegment();
				if (data == null || !FileSaver.save(path, data, context))
					return null;
				paths.add(path);
			}
			message.localPaths = paths;
			return message;
		} catch (JSONException e) {
			return null;
		}
	}
}
