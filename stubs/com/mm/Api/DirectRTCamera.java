// Stand-in for the player engine's live (real-time) device camera (com.mm.Api.DirectRTCamera).
package com.mm.Api;

public class DirectRTCamera extends DirectBaseCamera {
}
