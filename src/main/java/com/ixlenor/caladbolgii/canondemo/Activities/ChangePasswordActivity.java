package com.ixlenor.caladbolgii.canondemo.Activities;

public class ChangePasswordActivity extends BaseActivity {
}
