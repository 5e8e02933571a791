package com.ixlenor.caladbolgii.canondemo.Activities;

public class BarcodeCaptureActivity extends BaseActivity {
}
