// Stand-in for the AdColony SDK (4.x API), an ad service not rebuilt here: only what the adapter calls.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
  void onReward( AdColonyReward reward );
}
