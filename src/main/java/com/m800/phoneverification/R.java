package com.m800.phoneverification;

public final class R {
}
