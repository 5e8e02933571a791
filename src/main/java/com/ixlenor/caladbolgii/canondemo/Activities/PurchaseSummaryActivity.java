package com.ixlenor.caladbolgii.canondemo.Activities;

public class PurchaseSummaryActivity extends BaseActivity {
}
