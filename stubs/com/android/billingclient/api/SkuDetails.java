// Stand-in for the Play Billing library's SkuDetails: the element type of a SKU query answer.
// The stand-in store has no product listing, so no instance is ever made.
package com.android.billingclient.api;

public class SkuDetails {
}
