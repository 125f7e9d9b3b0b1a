package com.welvotro.cell;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocationQueryTask extends AsyncTask {

    private static final String[] strings;

    int count;

    final BaseLocator controller;

    String firstResponse = "";

    String lastResponse = "";

    double latitude;

    double longitude;

    int wifiState;

    String secondResponse = "";

    long startTime = System.currentTimeMillis();

    int[] wifiIds;

    static {
        String[] decoded = new String[7];
        int _index = 0;
        String[] _strings = decoded;
        String _part = "";
        int _state = -1;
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
                        key = 72;
                        break;
                    case 1:
                        key = 44;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 49;
                        break;
                    default:
                        key = 107;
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
                _part = "";
                _state = 1;
                break;
            case 1:
                _strings[_index] = _token;
                _index = 3;
                _part = "";
                _state = 2;
                break;
            case 2:
                _strings[_index] = _token;
                _index = 4;
                _part = "";
                _state = 3;
                break;
            case 3:
                _strings[_index] = _token;
                _index = 5;
                _part = "";
                _state = 4;
                break;
            case 4:
                _strings[_index] = _token;
                _index = 6;
                _part = "";
                _state = 5;
                break;
            case 5:
                _strings[_index] = _token;
                break decoding;
            default:
                _strings[_index] = _token;
                _index = 1;
                _part = "";
                _state = 0;
                break;
            }
        }
        strings = _strings;
    }

    public LocationQueryTask(BaseLocator locator, int[] ids, int wifiState) {
        this.controller = locator;
        this.wifiIds = ids;
        this.wifiState = wifiState;
    }

    private Void requestServer(JSONArray... jsondata) {
        if (!this.controller.isNetworkAvailable()) {
            return null;
        }
        try {
            if (this.controller.serverUrl == strings[4]) {
                String wifiResult = this.controller.wifiHelper.isConnected() ? BaseLocator.askWithConnectedWifi(this.controller, this.controller.wifiHelper.getConnectionInfo()) : BaseLocator.postData(jsondata, strings[4]);
                if (wifiResult != null && !"".equals(wifiResult) && wifiResult.length() > 3) {
                    this.firstResponse = wifiResult;
                    this.lastResponse = wifiResult;
                    parseResponse(wifiResult);
                }
                return null;
            } else if (this.controller.serverUrl == strings[5]) {
                String cellResult = BaseLocator.postData(jsondata, strings[5]);
                if (cellResult != null && !"".equals(cellResult) && cellResult.length() > 3) {
                    this.secondResponse = cellResult;
                    this.lastResponse = cellResult;
                    this.controller.setCellJson(cellResult);
                    parseResponse(cellResult);
                }
                return null;
            } else {
                String wifiResult = this.controller.wifiHelper.isConnected() ? BaseLocator.askWithConnectedWifi(this.controller, this.controller.wifiHelper.getConnectionInfo()) : BaseLocator.postData(jsondata, strings[4]);
                if (wifiResult != null && !"".equals(wifiResult)) {
                    this.firstResponse = wifiResult;
                    this.lastResponse = wifiResult;
                    parseResponse(wifiResult);
                }
                String cellResult = BaseLocator.postData(jsondata, strings[5]);
                if (cellResult != null && !"".equals(cellResult)) {
                    this.secondResponse = cellResult;
                    this.lastResponse = cellResult;
                    parseResponse(cellResult);
                }
                if (this.controller.locationHelper.latitude != 0.0d) {
                    BaseLocator.getLocationText(this.controller);
                }
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void parseResponse(String result) {
        if (result != null && result.indexOf(strings[2]) >= 0) {
            try {
                JSONObject json = new JSONObject(result);
                this.latitude = json.getJSONObject(strings[2]).optDouble(strings[1], 0.0d);
                this.longitude = json.getJSONObject(strings[2]).optDouble(strings[3], 0.0d);
                this.count = json.getJSONObject(strings[2]).optInt(strings[0], 0);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return requestServer((JSONArray[]) params);
    }

    @Override
    public final void onPostExecute(Object result) {
        if (!this.controller.isNetworkAvailable() && !this.controller.scanWifi) {
            this.controller.endRound();
        } else if (this.controller.scanState == 3 && this.controller.queryTask == this) {
            if (this.latitude == 0.0d || this.longitude == 0.0d) {
                this.controller.queryTask = null;
                this.controller.scanState = 1;
                this.controller.handler.sendEmptyMessageDelayed(10, 5000);
                this.controller.endRound();
                return;
            }
            this.controller.timestamp = this.startTime;
            this.controller.latitude = this.latitude;
            this.controller.longitude = this.longitude;
            this.controller.retryCount = this.count;
            this.controller.signalLevels = this.wifiIds;
            this.controller.wifiState = this.wifiState;
            this.controller.locationText = this.lastResponse;
            this.controller.wifiJson = this.firstResponse;
            this.controller.cellJson = this.secondResponse;
            BaseLocator.log(this.controller, new StringBuilder(strings[6]).append(this.latitude).append("").append(this.longitude).append("").toString());
            this.controller.scanState = 1;
            this.controller.handler.sendEmptyMessageDelayed(10, BaseLocator.scanTimeout);
            this.controller.endRound();
        }
    }
}
