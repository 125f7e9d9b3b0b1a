package com.welvotro.cell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import java.util.List;

final class WifiScanReceiver extends BroadcastReceiver {

    private static final String[] strings;

    final BaseLocator controller;

    static {
        String[] decoded = new String[3];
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
                        key = 19;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 79;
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
                _part = "";
                _state = 1;
                break;
            case 1:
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

    WifiScanReceiver(BaseLocator locator) {
        this.controller = locator;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!this.controller.continuous || !BaseLocator.hasPermissions(this.controller.context)) {
            if (intent.getIntExtra(strings[2], 4) == 3) {
                boolean scanStarted = this.controller.networkHelper.getWifiManager().startScan();
                long t = System.currentTimeMillis();
                while (true) {
                    found: {
                        try {
                            do {
                                if (!scanStarted || intent.getIntExtra(strings[2], 4) != 3) {
                                    return;
                                }
                                List<ScanResult> results = this.controller.networkHelper.getWifiManager().getScanResults();
                                if (results != null && results.size() != 0) {
                                    break found;
                                }
                            } while (System.currentTimeMillis() - t <= 10000);
                            // no scan results within the wait time
                            this.controller.scannedCells = this.controller.networkHelper.getCellData();
                            this.controller.context.unregisterReceiver(this.controller.scanReceiver);
                            if (!this.controller.continuous) {
                                this.controller.endRound();
                            }
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    this.controller.scannedCells = this.controller.networkHelper.getCellData();
                    this.controller.context.unregisterReceiver(this.controller.scanReceiver);
                    if (!this.controller.continuous) {
                        this.controller.endRound();
                    }
                    scanStarted = false;
                }
            }
        } else if (this.controller.scanState == 2) {
            String action = intent.getAction();
            if (strings[1].equals(action)) {
                this.controller.handler.removeMessages(5);
                if (System.currentTimeMillis() - this.controller.lastScanTime > 4000) {
                    this.controller.handler.sendEmptyMessageDelayed(5, 4000);
                } else {
                    this.controller.handler.sendEmptyMessage(5);
                }
            } else if (this.controller.wifiScanning) {
                if (strings[0].equals(action) && intent.getIntExtra(strings[2], 4) == 2) {
                    this.controller.scanPending = true;
                    BaseLocator.setWifiScanning(this.controller, false);
                }
            }
        }
    }
}
