// Stand-in for the Adjust SDK's AdjustAttribution: the install attribution Adjust's server would
// send. With no Adjust server here none ever arrives.
package com.adjust.sdk;

public class AdjustAttribution {
}
