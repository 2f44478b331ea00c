/*
 * Deprecated set of social networks held in the networkType field of social requests and
 * responses.
 */
package com.elvavo.management.messages.enums;

@Deprecated
public enum SocialNetworkType {

    FACEBOOK,
    WEIBO,
    TWITTER,
    LINKEDIN,
    GOOGLE,
    FOURSQUARE
}
