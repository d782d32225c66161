// Stand-in for the device SDK's NET_TIME: a date and time on the device's clock.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_TIME implements Serializable {
    private static final long serialVersionUID = 1L;
    public int dwYear;
    public int dwMonth;                             // 1..12
    public int dwDay;                               // 1..31
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
