// Stand-in for the Seldenix (YT) SSP ad SDK's reward record (com.seldenix.ssp.ad.bean, not in the
// sources nor the registries): what a watched rewarded video earned; none is ever earned here.
package com.seldenix.ssp.ad.bean;

public class RewardInfo {
}
