package com.torritra.core.network.result

import com.torritra.core.model.user.SubscriptionDetails

/**
 * The server sends a subscription's detail in the form of the SubscriptionDetails model.
 */
typealias ResultSubscriptionDetail = SubscriptionDetails
