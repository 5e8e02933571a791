package com.ixlenor.caladbolgii.canondemo.Activities;

public class CreditsRewardsActivity extends BaseActivity {
}
