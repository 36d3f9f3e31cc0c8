/*
 * Shows the camera preview, tries to decode each preview frame with zxing until one code is found,
 * then opens a detail page with the decoded text and closes itself. The camera opens only when the
 * preview surface exists (hasSurface) and camera permission is granted. For that reason openCamera
 * is tried from surfaceCreated, from onResume and from the permission result, and the last of
 * these succeeds. onPause releases the camera. The first decoded frame sets scanned, closes the
 * camera and passes the Result to scanResult, which picks the target page from two saved scanning
 * flags. Any failure while opening goes to scanError, which shows a toast and finishes.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyDriverInfoActivity;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.Thirdparty.zxing.ScanListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫（右侧菜单，ScanMode 为全部模式 0x300）：相机预览帧交给 zxing 解码，所有码制都识别。
 * 熟食订单二维码里是订单号，打开领取确认页 DyCookedInfoActivity；车辆二维码打开 DyDriverInfoActivity。
 * 只有一种扫描权限时，码都交给那一页；两种都有时，纯数字的码是熟食订单号，其余是车辆码。
 */
public class DyCookedScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, ScanListener {
    /**
     * Request code sent in onCreate and matched in onRequestPermissionsResult; results for any
     * other code are ignored.
     */
    static final int REQUEST_CAMERA_PERMISSION = 1;
    Context mCtx = null;
    private SurfaceHolder mHolder;
    /**
     * True only between surfaceCreated and surfaceDestroyed; setPreviewDisplay needs this surface,
     * so openCamera is not tried from onResume or the permission result while it is false.
     */
    private boolean hasSurface = false;
    /**
     * Null whenever the camera is closed; openCamera treats non-null as already open, so
     * overlapping calls from surfaceCreated, onResume and the permission result open it once.
     */
    Camera mCamera;
    /**
     * One reader serves every frame and is reset after each attempt in onPreviewFrame.
     */
    private MultiFormatReader mReader = new MultiFormatReader();
    /**
     * 已解出一个码后不再处理后面的预览帧
     */
    private boolean scanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_cooked_scan);
        SysApplication.getInstance().addActivity(this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scan_preview);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only asks here; the camera itself is opened later by surfaceCreated or by the grant in
        // onRequestPermissionsResult, whichever comes after the other condition holds.
        if (ContextCompat.checkSelfPermission(mCtx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 预览界面已建好时（从后台回来）直接打开相机，否则等 surfaceCreated
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera each time the activity leaves the foreground; onResume reopens it if
        // the surface survived.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array, as when the request is interrupted, is handled the same
            // as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSurface) {
                    openCamera();
                }
            } else {
                DyToastUtils.showShort(mCtx, "没有相机权限，无法扫描");
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause, which runs first when the activity goes away,
        // does that.
        hasSurface = false;
    }

    private void openCamera() {
        // Returns quietly if already open or if permission is still missing; the permission
        // callback retries later.
        if (mCamera != null || ContextCompat.checkSelfPermission(mCtx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Rotates only the on-screen preview by 90 degrees; the bytes passed to onPreviewFrame
            // keep the sensor orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Any exception from opening, attaching or starting the preview ends the screen
            // through scanError.
            scanError(e);
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared first, so no further frame reaches onPreviewFrame for a
            // camera that is being stopped and released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Cleared so that a later openCamera opens a new camera.
            mCamera = null;
        }
    }

    /**
     * 预览帧是 NV21 格式，前 width*height 个字节就是亮度，直接交给 zxing
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned) {
            return;
        }
        // The crop rectangle covers the whole frame; for a 1280×720 preview the first 1280*720 =
        // 921600 bytes are read as luminance.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before closeCamera, so frames that are already queued return at the scanned
            // check.
            scanned = true;
            closeCamera();
            // 不保存条码图片
            scanResult(result, null);
        } catch (NotFoundException e) {
            // 这一帧里没有码，等下一帧
        } finally {
            // Runs after both a hit and a miss, so state from one frame never carries into the
            // next.
            mReader.reset();
        }
    }

    @Override
    public void scanResult(Result result, Bundle barcode) {
        String code = result.getText();
        // A flag counts as on only when the stored value is exactly "1"; a missing value or any
        // other text means off.
        boolean cooked = "1".equals(DyUtility.loadSharedPreferencesString("cookedFoods_scanning", mCtx));
        boolean car = "1".equals(DyUtility.loadSharedPreferencesString("car_scanning", mCtx));
        Intent intent;
        // With both flags on, "4721" goes to the cooked page and "A12" to the driver page; with
        // only cooked on, any code goes to the cooked page; with cooked off, whether car is on or
        // not, every code goes to the driver page.
        if (cooked && (!car || code.matches("\\d+"))) {
            intent = new Intent(mCtx, DyCookedInfoActivity.class);
        } else {
            intent = new Intent(mCtx, DyDriverInfoActivity.class);
        }
        // Both target pages receive the decoded text under the extra key "result".
        intent.putExtra("result", code);
        startActivity(intent);
        // Finishing here keeps Back on the target page from returning to a scanner whose camera is
        // already closed.
        finish();
    }

    @Override
    public void scanError(Exception e) {
        e.printStackTrace();
        DyToastUtils.showShort(mCtx, "无法打开相机");
        finish();
    }
}
