package com.welvotro.cell;

import com.welvotro.util.Utils;

import org.json.JSONArray;

final class ResponseDispatcher implements Runnable {

    private static final String[] strings;

    final BaseLocator controller;

    static {
        String[] decoded = new String[5];
        int _index = 0;
        int _state = -1;
        String[] _strings = decoded;
        String _part = "";
    decoding:
        for(;;) {
            char[] buffer = _part.toCharArray();
            int length = buffer.length;
            int _index_cache = 0;
            boolean decodeFlag = true;
            // XOR each character with a five-value key chosen by its index
            for(;;) {
                if (!decodeFlag) {
                    char ch = buffer[_index_cache];
                    int key;
                    switch (_index_cache % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 18;
                        break;
                    case 2:
                        key = 81;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 26;
                        break;
                    }
                    buffer[_index_cache] = (char) (key ^ ch);
                    _index_cache++;
                    decodeFlag = true;
                    continue;
                }
                if (length > _index_cache) {
                    decodeFlag = false;
                } else {
                    break;
                }
            }
            String _token = new String(buffer).intern();
            switch (_state) {
            case 0:
                _strings[_index] = _token;
                _index = 2;
                _state = 1;
                _part = "";
                break;
            case 1:
                _strings[_index] = _token;
                _index = 3;
                _state = 2;
                _part = "";
                break;
            case 2:
                _strings[_index] = _token;
                _index = 4;
                _state = 3;
                _part = "";
                break;
            case 3:
                _strings[_index] = _token;
                break decoding;
            default:
                _strings[_index] = _token;
                _index = 1;
                _state = 0;
                _part = "";
                break;
            }
        }
        strings = _strings;
    }

    ResponseDispatcher(BaseLocator locator) {
        this.controller = locator;
    }

    @Override
    public final void run() {
        JSONArray[] args = new JSONArray[2];
        if (Utils.hasPermission(this.controller.context, strings[1])) {
            args[1] = this.controller.getCellData();
            this.controller.setCellJson(BaseLocator.postData(args, strings[3]));
        }
        if (Utils.hasPermission(this.controller.context, strings[2])) {
            if (this.controller.wifiHelper.isConnected()) {
                this.controller.wifiJson = BaseLocator.askWithConnectedWifi(this.controller, this.controller.wifiHelper.getConnectionInfo());
            } else {
                args[0] = this.controller.getWifiList();
                this.controller.wifiJson = BaseLocator.postData(args, strings[0]);
            }
        }
        if (Utils.hasPermission(this.controller.context, strings[4])) {
            this.controller.setAddressJson(BaseLocator.getLocationText(this.controller));
        }
        this.controller.endRound();
    }
}
