// Stand-in for the player engine's camera base (com.mm.Api.Camera, native player library):
// what a play window shows. Subclasses: DirectBaseCamera (device streams) and FileCamera (local file).
package com.mm.Api;

public abstract class Camera {
}
