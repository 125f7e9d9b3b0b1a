package com.welvotro.cell;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

final class ScanHandler extends Handler {

    private static final String[] strings;

    private float bestScore;

    private JSONArray bestResult;

    final BaseLocator controller;

    static {
        String[] decoded = new String[6];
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
                        key = 105;
                        break;
                    case 1:
                        key = 119;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 63;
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

    ScanHandler(BaseLocator locator) {
        this.controller = locator;
    }

    @Override
    public final void handleMessage(Message message) {
        if (this.controller.handler == this) {
            switch (message.what) {
            case 1:
                this.bestResult = null;
                this.bestScore = Float.MIN_VALUE;
                // fall through
            case 2:
                if (this.controller.scanState == 2) {
                    JSONArray results = this.controller.wifiHelper.getScanResults();
                    this.controller.wifiHelper.startScan();
                    if (results != null && 1.0653532E09F > this.bestScore) {
                        this.bestResult = results;
                        this.bestScore = 1.0653532E09F;
                    }
                    sendEmptyMessageDelayed(2, 600);
                }
                return;
            case 5:
                if (this.controller.scanState == 2) {
                    removeMessages(2);
                    removeMessages(10);
                    this.controller.scanState = 3;
                    if (this.controller.queryTask != null) {
                        this.controller.queryTask.cancel(true);
                    }
                    this.controller.queryTask = new LocationQueryTask(this.controller, this.controller.wifiHelper.hasSignalLevels() ? this.controller.wifiHelper.getSignalLevels() : null, this.controller.wifiHelper.getWifiState());
                    JSONArray[] jsondata = new JSONArray[2];
                    jsondata[0] = this.bestResult;
                    if (this.controller.networkHelper.hasCellData()) {
                        jsondata[1] = this.controller.networkHelper.getCellData();
                    }
                    if (this.bestResult != null) {
                        new StringBuilder(strings[2]).append(this.bestResult.toString()).toString();
                        this.controller.setWifiList(this.bestResult);
                    }
                    if (jsondata[1] != null) {
                        new StringBuilder(strings[0]).append(jsondata[1].toString()).toString();
                        this.controller.setCellData(jsondata[1]);
                    }
                    BaseLocator.log(this.controller, strings[1]);
                    if (this.controller.continuous) {
                        this.controller.queryTask.execute(jsondata);
                        return;
                    }
                    return;
                }
                return;
            case 10:
                if (this.controller.scanState != 1 || this.controller.locating) {
                    return;
                }
                if (this.controller.wifiHelper.hasSignalLevels()) {
                    if (this.controller.signalLevels == null || this.controller.signalLevels.length == 0) {
                        return;
                    }
                    int[] wifi = this.controller.wifiHelper.getSignalLevels();
                    if (wifi != null && wifi.length != 0) {
                        if (this.controller.signalLevels[0] == wifi[0]) {
                            // compare the ids at the even positions of the saved and current sets
                            List savedIds = new ArrayList(this.controller.signalLevels.length / 2);
                            List currentIds = new ArrayList(wifi.length / 2);
                            for (int i = 0; i < this.controller.signalLevels.length; i += 2) {
                                savedIds.add(Integer.valueOf(this.controller.signalLevels[i]));
                            }
                            for (int i = 0; i < wifi.length; i += 2) {
                                currentIds.add(Integer.valueOf(wifi[i]));
                            }
                            Iterator it = savedIds.iterator();
                            int common = 0;
                            while (it.hasNext()) {
                                if (currentIds.contains(it.next())) {
                                    common++;
                                }
                            }
                            int dropped = savedIds.size() - common;
                            int added = currentIds.size() - common;
                            if (dropped + added > common) {
                                StringBuilder sb = new StringBuilder(dropped);
                                sb.append(strings[5]);
                                sb.append(added);
                                sb.append(strings[4]);
                                BaseLocator.log(this.controller, sb.append(common).toString());
                            }
                            return;
                        }
                        BaseLocator.log(this.controller, strings[3]);
                    }
                } else if (this.controller.wifiState != this.controller.wifiHelper.getWifiState()) {
                    sendEmptyMessageDelayed(10, BaseLocator.scanTimeout);
                    return;
                }
                this.controller.startScan();
                return;
            default:
                return;
            }
        }
    }
}
