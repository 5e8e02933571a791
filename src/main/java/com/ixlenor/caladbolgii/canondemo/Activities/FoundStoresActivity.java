package com.ixlenor.caladbolgii.canondemo.Activities;

public class FoundStoresActivity extends BaseActivity {
}
