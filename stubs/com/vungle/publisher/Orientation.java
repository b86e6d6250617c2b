/* Stand-in for the Vungle Publisher 3.x SDK's Orientation (com.vungle.publisher), written from this app's callers
   (VungleProvider uses Orientation.autoRotate). */
package com.vungle.publisher;

public enum Orientation {
    autoRotate
}
