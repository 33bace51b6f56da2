package com.obvelia;

/**
 * Declares no members; all behavior comes from ObveLiaBaseActivity.
 */
public class GuGuPurchaseActivity extends ObveLiaBaseActivity {
}
