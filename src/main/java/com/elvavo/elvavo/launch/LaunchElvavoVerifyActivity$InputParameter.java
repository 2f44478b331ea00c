package com.elvavo.elvavo.launch;

/**
 * Intent extra keys read by the activity. getName returns the key string, for example
 * "phoneNumber".
 */
public enum LaunchElvavoVerifyActivity$InputParameter
{
    Country("country"),
    PhoneNumber("phoneNumber"),
    RegionCode("regionCode"),
    Username("username"),
    VerifyConfirmed("verifyConfirmed");

    private String value = null;

    private LaunchElvavoVerifyActivity$InputParameter(String value)
    {
        this.value = value;
    }

    public String getName()
    {
        return value;
    }
}
