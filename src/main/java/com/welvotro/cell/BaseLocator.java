package com.welvotro.cell;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvotro.util.Logger;
import com.welvotro.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * Locates the device from the Wi-Fi access points and cells it sees, by asking a server.
 * scanState: 1 waiting for the next round (message 10), 2 scanning Wi-Fi, 3 asking the server.
 */
public final class BaseLocator {

    // wait between rounds, ms
    static final long scanTimeout = 60000;

    final Context context;
    final WifiHelper wifiHelper;
    final NetworkHelper networkHelper;
    final LocationTracker locationHelper;
    final ScanHandler handler;
    final WifiScanReceiver scanReceiver;

    // the server address asked; the Wi-Fi or cell one asks for that data only
    String serverUrl;
    boolean continuous;
    boolean locating;
    boolean scanWifi;
    boolean scanPending;
    boolean wifiScanning;
    int scanState = 1;
    long lastScanTime;
    LocationQueryTask queryTask;

    // the last answer
    long timestamp;
    double latitude;
    double longitude;
    int retryCount;
    int[] signalLevels;
    int wifiState;
    String locationText;
    String wifiJson;
    String cellJson;
    String addressJson;

    JSONArray scannedCells;
    JSONArray wifiList;

    public BaseLocator(Context context) {
        this.context = context;
        this.wifiHelper = new WifiHelper(context);
        this.networkHelper = new NetworkHelper(context, wifiHelper.wifiManager);
        this.locationHelper = new LocationTracker(context);
        this.handler = new ScanHandler(this);
        this.scanReceiver = new WifiScanReceiver(this);
    }

    static boolean hasPermissions(Context context) {
        return Utils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                && Utils.hasPermission(context, Manifest.permission.CHANGE_WIFI_STATE);
    }

    /** POSTs the Wi-Fi list (data[0]) and cells (data[1]) as one JSON array; the answer, or null. */
    static String postData(JSONArray[] data, String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        JSONArray body = new JSONArray();
        for (JSONArray part : data) {
            body.put(part);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            try {
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes());
                out.close();
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    answer.write(buf, 0, n);
                }
                in.close();
                return answer.toString();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Asks with the connected access point only. */
    static String askWithConnectedWifi(BaseLocator locator, WifiInfo info) {
        JSONArray list = new JSONArray();
        list.put(new JSONArray().put(info.getBSSID()).put(info.getRssi()));
        return postData(new JSONArray[]{list, null}, locator.serverUrl);
    }

    static void log(BaseLocator locator, String msg) {
        Logger.debug(BaseLocator.class.getSimpleName(), msg);
    }

    static void setWifiScanning(BaseLocator locator, boolean scanning) {
        locator.wifiScanning = scanning;
    }

    /** The last GPS fix, as text. */
    static String getLocationText(BaseLocator locator) {
        return locator.locationHelper.getLocationText();
    }

    final boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Starts a Wi-Fi scan round; ScanHandler takes it on. */
    final void startScan() {
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (scanState == 1) {
            context.registerReceiver(scanReceiver, filter);
        }
        scanState = 2;
        lastScanTime = System.currentTimeMillis();
        wifiHelper.startScan();
        handler.sendEmptyMessage(1);
    }

    /** Ends a round; the next starts from message 10. */
    final void endRound() {
        locating = false;
        if (scanState == 1) {
            try {
                context.unregisterReceiver(scanReceiver);
            } catch (IllegalArgumentException notRegistered) {
            }
        }
    }

    final JSONArray getCellData() {
        return scannedCells;
    }

    final void setCellData(JSONArray cells) {
        this.scannedCells = cells;
    }

    final JSONArray getWifiList() {
        return wifiList;
    }

    final void setWifiList(JSONArray list) {
        this.wifiList = list;
    }

    final void setCellJson(String json) {
        this.cellJson = json;
    }

    final void setAddressJson(String json) {
        this.addressJson = json;
    }

    static final class WifiHelper {
        final WifiManager wifiManager;

        WifiHelper(Context context) {
            this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        boolean isConnected() {
            WifiInfo info = wifiManager.getConnectionInfo();
            return info != null && info.getNetworkId() != -1;
        }

        WifiInfo getConnectionInfo() {
            return wifiManager.getConnectionInfo();
        }

        void startScan() {
            wifiManager.startScan();
        }

        /** The Wi-Fi state; a round's answer is kept while it stays the same. */
        int getWifiState() {
            return wifiManager.getWifiState();
        }

        /** The access points, strongest first. */
        List<ScanResult> sortedResults() {
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null) {
                return new ArrayList<ScanResult>();
            }
            results = new ArrayList<ScanResult>(results);
            Collections.sort(results, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult a, ScanResult b) {
                    return b.level - a.level;
                }
            });
            return results;
        }

        /** Each access point as [BSSID, level], or null when none. */
        JSONArray getScanResults() {
            List<ScanResult> results = sortedResults();
            if (results.isEmpty()) {
                return null;
            }
            JSONArray list = new JSONArray();
            for (ScanResult r : results) {
                list.put(new JSONArray().put(r.BSSID).put(r.level));
            }
            return list;
        }

        boolean hasSignalLevels() {
            return wifiManager.isWifiEnabled() && !sortedResults().isEmpty();
        }

        /** Pairs of access point id (hash of the BSSID) and level, strongest first. */
        int[] getSignalLevels() {
            List<ScanResult> results = sortedResults();
            int[] levels = new int[results.size() * 2];
            for (int i = 0; i < results.size(); i++) {
                levels[2 * i] = String.valueOf(results.get(i).BSSID).hashCode();
                levels[2 * i + 1] = results.get(i).level;
            }
            return levels;
        }
    }

    static final class NetworkHelper {
        final Context context;
        final WifiManager wifiManager;

        NetworkHelper(Context context, WifiManager wifiManager) {
            this.context = context;
            this.wifiManager = wifiManager;
        }

        WifiManager getWifiManager() {
            return wifiManager;
        }

        /** The cells seen, each as its text, or null when none can be read. */
        JSONArray getCellData() {
            try {
                List<CellInfo> cells = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getAllCellInfo();
                if (cells == null || cells.isEmpty()) {
                    return null;
                }
                JSONArray list = new JSONArray();
                for (CellInfo cell : cells) {
                    list.put(cell.toString());
                }
                return list;
            } catch (SecurityException e) {
                return null;
            }
        }

        boolean hasCellData() {
            return getCellData() != null;
        }
    }
}
