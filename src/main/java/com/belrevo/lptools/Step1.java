/*
 * Provisions a BLE device with Wi-Fi credentials and then reports its IMEI through MySingleton.
 * onWifi scans for devices whose name contains one of two fixed substrings; the first hit stops
 * the scan and opens a GATT link, and service discovery records a write characteristic for that
 * link and turns on notifications. Once the fff2 notify characteristic is set up, a confirm frame
 * goes out, and the notification text gathered in databuf yields a 19-character IMEI. The Wi-Fi
 * name and password frames follow, and the A2A30506B2B3 reply leads to updateimei and then Step3.
 * GATT and scan callbacks pass results to handler as numbered messages, so parsing and reconnects
 * run on the main thread, while frames are written from timer threads.
 */
package com.belrevo.lptools;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Step1 extends Activity {
    private BluetoothAdapter mBluetoothAdapter;
    // CallBack
    private ScanCallback mScanCallback = null;
    private BluetoothLeScanner mBluetoothLeScanner;
    private BluetoothGattCharacteristic gattWriteCharacteristic, writeCharacteristicAlt;
    /**
     * Filled from the GATT callback thread in onServicesDiscovered and iterated from timer threads
     * by the send methods; a ConcurrentHashMap iterator does not throw if the map changes during
     * these loops.
     */
    private Map<BluetoothGatt, BluetoothGattCharacteristic> writeCharacteristics = new ConcurrentHashMap<BluetoothGatt, BluetoothGattCharacteristic>();
    /**
     * Holds the last handle returned by connectGatt; the callbacks and send methods use the gatt
     * they are handed or the map instead.
     */
    private static BluetoothGatt mBluetoothGatt;
    private BluetoothManager bluetoothManager;
    private Intent wifiintent;
    private Handler handler;
    /**
     * deviceAddress is set on a scan hit and reused by reconnect messages 2 and 9; deviceImei is
     * set from the C5C6...D6D5 reply and read later when the Wi-Fi acknowledgement arrives.
     */
    private String deviceAddress,deviceImei;
    private Button connectButton;
    private boolean seeded;
    private int seed;
    AlertDialog alertDialog;
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGatt gatt;
    int netIdg;

    private FileHelper fileHelper;
    private WifiManager wifiManager;
    private WifiConnector wifiConnector;
    /**
     * Collects the uppercase hex text of successive notifications until one of the markers checked
     * in case 4 is found.
     */
    private StringBuffer databuf = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.step1);
        fileHelper = new FileHelper(Step1.this);

        // Built in onCreate on the main thread, so every message runs there. Codes: 1 scan hit, 2
        // link dropped, 3 notify characteristic ready, 4 notification data, 9 retry after status
        // 133.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1: {

                        // The stop paths match the start paths in onWifi, so the callback that was
                        // started is the one stopped.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        {
                            if (mBluetoothAdapter != null && mLeScanCallback != null && mBluetoothAdapter.isEnabled() ) {
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            }
                        }
                        else {
                            if (mBluetoothLeScanner != null && mScanCallback != null && mBluetoothAdapter.isEnabled()) {
                                mBluetoothLeScanner.stopScan(mScanCallback);
                            }
                        }
                        BleMode mode=(BleMode)msg.obj;
                        deviceAddress=mode.getDevAddress();
                        // The scanner can report the same device again before the stop takes
                        // effect; connect then returns true without opening a second link, because
                        // the first is already connecting.
                        connect(mode.getDevAddress());


                    }break;
                    case 2: {

                        connect(deviceAddress);
                    }break;
                    case 3: {

                        sendFrameLater(3);


                    }break;
                    case 4: {

                        BleMode mode=(BleMode)msg.obj;

                        // The whole buffer is searched after each append, so a reply split across
                        // several notifications is still found; the buffer is cleared only when a
                        // marker matches.
                        databuf.append(mode.getValue());
                        String dataset=databuf.toString();
                        if (dataset.contains("C5C6") && dataset.contains("D6D5")) {
                            int c5c6=dataset.indexOf("C5C6");
                            int d6d5=dataset.indexOf("D6D5");
                            // Text is taken from position 4, just after a leading C5C6, up to
                            // D6D5. For example, "C5C64142D6D5" gives d6d5 = 8, substring(4, 8) =
                            // "4142", and the decoded text "AB".
                            String str=d6d5 >= 4 ? hexStr2Str(dataset.substring(4, d6d5)) : "";
                            databuf.delete(0,databuf.length());
                            // Only the last 19 characters are kept as the IMEI; shorter text is
                            // dropped, and the buffer has already been cleared.
                            if (str.length() >= 19) {
                                String imei= str.substring(str.length() - 19, str.length());
                                deviceImei=imei;
                                System.out.println("imei:"+imei);

                                deldevmqtt(imei);
                            }
                        }
                        // Each check tests the snapshot in dataset, so clearing databuf in one
                        // branch does not stop a later branch from matching the same snapshot.
                        if (dataset.contains("A2A30506B2B3")) {
                            databuf.delete(0,databuf.length());
                            System.out.println("收到wifi");
                            // The acknowledgement after the Wi-Fi frames reports the IMEI saved
                            // from the earlier C5C6 reply; deviceImei is still null if that reply
                            // never parsed.
                            updateimei(deviceImei);
                        }
                        // These two markers only clear the buffer and log; no step in this class
                        // follows from them.
                        if (dataset.contains("C2C201B2B3")) {
                            databuf.delete(0,databuf.length());
                            System.out.println("连接wifi成功");

                        }
                        if (dataset.contains("C2C202B2B3")) {
                            databuf.delete(0,databuf.length());
                            System.out.println("连接wifi失败");


                        }
                    }break;
                    case 9: {
                        connect(deviceAddress);
                    }break;
                    default:
                        super.handleMessage(msg);
                        break;

                }
            }
        };
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // With no adapter, or with Bluetooth off, only a toast is shown and mScanCallback stays
        // null, so later onWifi calls on API 21 and above start no scan.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Toast.makeText(Step1.this, "不支持蓝牙", Toast.LENGTH_SHORT).show();

        }
        else {
            // The LE scanner is fetched only from API 23. buildScanCallback() only builds the
            // callback; scanning itself starts in onWifi.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                if (mBluetoothLeScanner != null) {
                    buildScanCallback();
                }
            }

        }



    }
    @Override
    protected void onResume() {
        super.onResume();


    }
    /**
     * Each call waits 2000 ms on a new daemon Timer and then sends one frame: 1 is the Wi-Fi name,
     * 2 the password, 3 the confirm frame. Any other type sends nothing. The task runs on the
     * timer's own thread, not the UI thread, and then ends the timer.
     */
    public void sendFrameLater(int type) {
        // A new timer is created for each call, so overlapping calls run on separate threads and
        // their writes may interleave.
        Timer timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (type==1)
                    sendWifiName();
                else if (type==2)
                    sendWifiPassword();
                else if (type==3)
                    sendConfirm();
                timer.cancel();
            }
        };
        timer.schedule(task, 2000);
    }
    /**
     * Earlier GATT links are dropped and writeCharacteristics is emptied before a new scan. This
     * keeps provisioning frames going only to the device found next.
     */
    public void onWifi(View view){
        // The loading indicator shown here is closed in this class only by the updateimei success
        // path.
        MySingleton.getInstance().load(this,this.getResources().getString(R.string.kpzw));
        disconnectAll();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            if (mBluetoothAdapter != null && mLeScanCallback != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
        else {
            if (mBluetoothLeScanner != null && mScanCallback != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothLeScanner.startScan(mScanCallback);
            }
        }
    }
    public boolean connect(String address) {
        // A full MAC string has 17 characters; this check rejects the "" left by disconnectAll, so
        // reconnect messages after it do nothing.
        if (address.length()<10) return false;

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null)
        {
            return false;
        }
        else {
            // A device already connected or connecting returns true without a new connectGatt, so
            // repeated scan hits do not open duplicate links.
            if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT)== BluetoothProfile.STATE_CONNECTED || bluetoothManager.getConnectionState(device,BluetoothProfile.GATT)==BluetoothProfile.STATE_CONNECTING)
            {

                return true;
            }
            else{

                // autoConnect is false and transport is forced to LE. The connection callback acts
                // on the handle that it is given.
                mBluetoothGatt = device.connectGatt(Step1.this, false, mGattCallback,BluetoothDevice.TRANSPORT_LE);

                return true;
            }
        }
    }
    /**
     * This disconnects but does not close the handles. The map is emptied so later send calls do
     * nothing until services are discovered again, and the address is cleared so that these
     * disconnects are not reconnected.
     */
    private void disconnectAll() {
        BluetoothGatt gatt;
        Iterator<Map.Entry<BluetoothGatt, BluetoothGattCharacteristic>> it = writeCharacteristics.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BluetoothGatt, BluetoothGattCharacteristic> entry = it.next();
            gatt = entry.getKey();
            gatt.disconnect();
        }
        writeCharacteristics.clear();
        deviceAddress = "";
    }
    private void sendWifiName() {
        BluetoothGatt gatt;
        BluetoothGattCharacteristic cha;
        Iterator<Map.Entry<BluetoothGatt, BluetoothGattCharacteristic>> it = writeCharacteristics.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BluetoothGatt, BluetoothGattCharacteristic> entry = it.next();
            gatt = entry.getKey();
            cha = entry.getValue();

            // Frame layout is E2 E3, the name bytes, then F2 F3; for example, the name "ab" gives
            // E2 E3 61 62 F2 F3.
            byte[] datas =joinByteArray(new byte[]{(byte)0xE2,(byte)0xE3} ,hexToByteArray(strTo16(MySingleton.getInstance().wifi)));

            datas=joinByteArray(datas,new byte[]{(byte)0xF2,(byte)0xF3});
            cha.setValue(datas);
            gatt.writeCharacteristic(cha);
            // The password is chained from here, so it always follows the name by about 2 s. It is
            // scheduled once for each entry in writeCharacteristics.
            sendFrameLater(2);

        }
    }
    private void sendWifiPassword() {
        BluetoothGatt gatt;
        BluetoothGattCharacteristic cha;
        Iterator<Map.Entry<BluetoothGatt, BluetoothGattCharacteristic>> it = writeCharacteristics.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BluetoothGatt, BluetoothGattCharacteristic> entry = it.next();
            gatt = entry.getKey();
            cha = entry.getValue();
            // Same layout as the name frame, with D2 D3 as the head and C2 C3 as the tail around
            // the password bytes.
            byte[] datas =joinByteArray(new byte[]{(byte)0xD2,(byte)0xD3} ,hexToByteArray(strTo16(MySingleton.getInstance().wifipas)));
            datas=joinByteArray(datas,new byte[]{(byte)0xC2,(byte)0xC3});
            cha.setValue(datas);
            gatt.writeCharacteristic(cha);

        }
    }
    private void sendConfirm() {
        BluetoothGatt gatt;
        BluetoothGattCharacteristic cha;
        Iterator<Map.Entry<BluetoothGatt, BluetoothGattCharacteristic>> it = writeCharacteristics.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BluetoothGatt, BluetoothGattCharacteristic> entry = it.next();
            gatt = entry.getKey();
            cha = entry.getValue();
            // A fixed 4-byte frame written to each stored characteristic; nothing else is sent in
            // this class until the IMEI reply is parsed and deldevmqtt succeeds.
            cha.setValue(new byte[]{(byte)0xC5,(byte)0xC6, (byte)0xF2,(byte)0xFA});
            gatt.writeCharacteristic(cha);

        }
    }
    //十六进制到字节数组转换
    private byte[] hexToByteArray(String hex){
        // Odd-length input gets a leading zero, so "ABC" becomes "0ABC" and then {0x0A, 0xBC}.
        int byteLen = hex.length() / 2; // 每两个字符描述一个字节
        if (hex.length()%2==1)
        {
            byteLen=hex.length()/2+1;
            hex="0"+hex;
        }
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            ret[i] = hexToByte(hex.substring(i*2, i*2+2));
        }
        return ret;
    }
    private String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        // Two hex characters make one byte, and a trailing odd character is ignored. For example,
        // "4142" gives 4*16+1 = 65 and 4*16+2 = 66, then "AB" through the default charset. Only
        // uppercase digits are looked up, which matches byteArrayToHexStr.
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16 + str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }
    //字节转换
    private byte hexToByte(String ch){
        // parseInt returns 0 to 255 for two digits, and the cast keeps the low 8 bits, so "FF"
        // becomes 255 and then -1.
        return (byte) Integer.parseInt(ch, 16);
    }
    /**
     * Each character's code is written in hex, padded to whole bytes. For example, "A1" gives
     * "4131". The result maps back to one byte per character for codes up to 0xFF; higher codes
     * take two bytes.
     */
    private String strTo16(String st) {
        String str = "";
        for (int i = 0; i < st.length(); i++) {
            int ch = st.charAt(i);
            String s4 = Integer.toHexString(ch);
            if (s4.length() % 2 == 1) s4 = "0" + s4;
            str = str + s4;
        }
        return str;
    }
    //合并发送内容
    private byte[] joinByteArray(byte[] head, byte[] tail) {
        int headLen = head.length;
        int tailLen = tail.length;
        // The buffer is allocated at the exact combined size, so the backing array returned holds
        // head and then tail with no spare bytes.
        ByteBuffer buff = ByteBuffer.allocate(headLen + tailLen);
        buff.put(head);
        buff.put(tail);
        return buff.array();
    }

    /**
     * These methods run on a Bluetooth binder thread; results that affect the flow are passed to
     * handler instead of being acted on here.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // On status 133 the handle is released and message 9 makes a fresh connectGatt to
            // deviceAddress, unless disconnectAll has already cleared it.
            if (status == 133){
                gatt.disconnect();
                gatt.close();
                Message msg=new Message();
                msg.what=9;
                handler.sendMessage(msg);

                return;
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
               gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
               // Discovery completes asynchronously in onServicesDiscovered, which sets up the
               // write and notify characteristics.
               gatt.discoverServices();

                System.out.println("蓝牙连接成功");
               mBluetoothAdapter.stopLeScan(mLeScanCallback);


            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                System.out.println("蓝牙连接断开");
                // close releases the handle. The message 2 that follows reconnects to
                // deviceAddress; handler ignores the BleMode attached to it.
                gatt.close();

                BleMode mode=new BleMode();
                mode.setType("l");
                mode.setValue("-1");
                Message msg=new Message();
                msg.what=2;
                msg.obj=mode;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                List<BluetoothGattService> serviceList = gatt.getServices();

                for (BluetoothGattService service : serviceList) {


                    List<BluetoothGattCharacteristic> characteristicList = service
                            .getCharacteristics();


                    for (BluetoothGattCharacteristic characteristic : characteristicList) {

                        System.out.println("UUID = " + characteristic.getUuid().toString());


                        // fff1, ae02 and ae04 are write targets, stored in writeCharacteristics
                        // under their GATT handle. A later match on the same handle replaces the
                        // earlier one, so each connection writes to one characteristic only.
                        if (characteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")  || characteristic.getUuid().toString().equals("0000ae02-0000-1000-8000-00805f9b34fb") || characteristic.getUuid().toString().equals("0000ae04-0000-1000-8000-00805f9b34fb"))
                        {

                            gattWriteCharacteristic = characteristic;
                            writeCharacteristics.put(gatt, characteristic);
                            // Local notification delivery is turned on for all three write UUIDs,
                            // but only ae02 and ae04 also get their descriptors written.
                            gatt.setCharacteristicNotification(characteristic,true);

                            if (characteristic.getUuid().toString().equals("0000ae02-0000-1000-8000-00805f9b34fb") || characteristic.getUuid().toString().equals("0000ae04-0000-1000-8000-00805f9b34fb")) {
                                List<BluetoothGattDescriptor> descriptorList= characteristic.getDescriptors();
                                if (descriptorList != null && descriptorList.size() > 0) {
                                    for (BluetoothGattDescriptor descriptor : descriptorList) {
                                        // Each descriptor gets two writes in a row, first the
                                        // notification value and then the indication value.
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        gatt.writeDescriptor(descriptor);

                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                        gatt.writeDescriptor(descriptor);

                                    }
                                }
                            }
                        }
                        else if (characteristic.getUuid().toString().equals("0000ae01-0000-1000-8000-00805f9b34fb") ){
                            writeCharacteristicAlt=characteristic;

                        }
                        else if(characteristic.getUuid().toString().equals("0000fff2-0000-1000-8000-00805f9b34fb")){
                            // Only this branch stores the handle and characteristic in the gatt
                            // and notifyCharacteristic fields.
                            Step1.this.gatt = gatt;
                            notifyCharacteristic = characteristic;

                            if (Step1.this.gatt.setCharacteristicNotification(notifyCharacteristic, true)) {

                                List<BluetoothGattDescriptor> descriptorList= notifyCharacteristic.getDescriptors();
                                if (descriptorList != null && descriptorList.size() > 0) {
                                    for (BluetoothGattDescriptor descriptor : descriptorList) {
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        Step1.this.gatt.writeDescriptor(descriptor);

                                    }
                                }

                                BleMode mode=new BleMode();
                                mode.setType("l");
                                mode.setValue("0");
                                mode.setDevAddress(gatt.getDevice().getAddress());
                                Message msg=new Message();
                                // Message 3 makes handler call sendFrameLater(3), so the confirm
                                // frame goes out 2 s after these descriptor writes are issued.
                                msg.what=3;
                                msg.obj=mode;
                                handler.sendMessage(msg);
                            }
                        }


                    }
                }
            } else {
                System.out.println("未找到服务");
            }
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("onCharacteristicRead" + characteristic.getValue().toString());

        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            System.out.println("onDescriptorWriteonDescriptorWrite = " + status + ", descriptor =" +descriptor.getUuid().toString());

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Values are turned into uppercase hex here because case 4 matches its markers as
            // uppercase hex text.
            if (characteristic.getValue() != null) {
                BleMode mode=new BleMode();
                mode.setType("t");
                mode.setValue(byteArrayToHexStr(characteristic.getValue()));
                Message msg=new Message();
                msg.what=4;
                msg.obj=mode;
                handler.sendMessage(msg);
                System.out.println("通知返回:"+characteristic.getValue().toString());
            }


        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {

            System.out.println("rssi = " + rssi);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("--------write success----- status:" + status);


        }
    };
    private BluetoothAdapter.LeScanCallback mLeScanCallback=new BluetoothAdapter.LeScanCallback(){

        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

            String devName = device.getName();

            if (devName == null) {
                devName = "";
            }
            BleMode mode=new BleMode();
            mode.setName(device.getName());
            mode.setDevAddress(device.getAddress());
            mode.setType("s");
            mode.setRssi(rssi);
            Message msg=new Message();
            msg.what=1;
            msg.obj=mode;

            // A result is passed on only when its name contains one of the two substrings; a
            // missing name becomes "", which never matches.
            if (devName.contains("LZKY") || devName.contains("LKYZ")) {
                handler.sendMessage(msg);
            }
        }


    };
    public void buildScanCallback() {


        // Applies the same name filter and message 1 as mLeScanCallback; batch results and scan
        // failures are only logged.
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                System.out.println("BLE// onScanResult" + result);
                String tBTMAC =result.getDevice().getAddress();
                String devName =result.getDevice().getName();
                if (devName == null) {
                    devName = "";
                }
                int rssi=result.getRssi();
                BleMode mode=new BleMode();
                mode.setName(devName);
                mode.setType("s");
                mode.setDevAddress(tBTMAC);
                mode.setRssi(rssi);
                Message msg=new Message();
                msg.what=1;
                msg.obj=mode;
                if (devName.contains("LZKY") || devName.contains("LKYZ")) {

                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onBatchScanResults(List< ScanResult > results) {
                System.out.println("BLE// onBatchScanResults");
            }
            @Override
            public void onScanFailed(int errorCode) {
                System.out.println("BLE// onScanFailed");
            }
        };

    }
    public  String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null){
            return null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            // Masking with 0xFF removes sign extension before the nibbles are split; for example,
            // (byte)0xAF gives v = 175, then 'A' and 'F'.
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    private void deldevmqtt(String imei){

        // Both callbacks move to the UI thread before acting. On success the name frame is sent 2
        // s later, and the password frame follows from sendWifiName; on failure the error text is
        // shown for 3000 ms.
        MySingleton.getInstance().deldevmqtt(imei,new ReplyCallback() {
            @Override
            public void checkedSuccess(JSONArray datas) {

            }

            @Override
            public void checkedSuccess(JSONObject jsonObject) {

                Step1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        sendFrameLater(1);

                   }

                });

            }

            @Override
            public void checkedException(final String ex) {
                Step1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MySingleton.getInstance().showInfo(Step1.this,ex,3000);

                    }

                });
            }
        });
    }
    private void updateimei(final String imei){

        // The email stored earlier under the "email" key is sent with the IMEI.
        MySingleton.getInstance().updateimei(fileHelper.read("email"),imei,new ReplyCallback() {
            @Override
            public void checkedSuccess(JSONArray datas) {

            }

            @Override
            public void checkedSuccess(JSONObject jsonObject) {

                Step1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a successful update the links are dropped, the IMEI is saved under
                        // "imei", and Step3 replaces this activity.
                        MySingleton.getInstance().cancelLoad();
                        disconnectAll();
                        fileHelper.save("imei",imei);
                        Intent intent=new Intent(Step1.this, Step3.class);
                        startActivity(intent);
                        finish();


                    }

                });

            }

            @Override
            public void checkedException(final String ex) {
                Step1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MySingleton.getInstance().showInfo(Step1.this,ex,3000);

                    }

                });
            }
        });
    }
    public void onCopy(View view){
        ClipboardManager cmb = (ClipboardManager) Step1.this.getSystemService(Context.CLIPBOARD_SERVICE);

        // Puts a fixed contact string on the clipboard under the label "Label" and shows a notice
        // for 3000 ms.
        cmb.setPrimaryClip(ClipData.newPlainText("Label", "contact@example.com"));
        MySingleton.getInstance().showInfo(Step1.this,"facebook id Has been copied to the clipboard", 3000);
    }
      
}
