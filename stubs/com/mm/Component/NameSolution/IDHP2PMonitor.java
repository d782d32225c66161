// Stand-in for the name-solution component's IDHP2PMonitor: P2P results and device policies it reports.
package com.mm.Component.NameSolution;

public interface IDHP2PMonitor {
	void onP2PFinish(String s, String s1, int i, String s2, int i1, int i2, int i3, long l, long l1);

	void onGetPolicy(String sn, int strategy);
}
