/*
 * Integer resource IDs for four string resources: server scheme, service IP, SDK version and build
 * time.
 */
package com.m800.phoneverification;

public final class R$string {
        public static final int m800_sdk_ivs_server_scheme=0x7f100492;
        public static final int sdk_version=0x7f1005b0;
        public static final int sdk_build_time=0x7f1005af;
        public static final int m800_sdk_service_ip=0x7f100493;
}
