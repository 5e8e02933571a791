package com.ixlenor.caladbolgii.canondemo.Activities;

public class SignedUpActivity extends BaseActivity {
}
