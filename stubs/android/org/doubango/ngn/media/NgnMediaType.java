/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * the media of a call.
 */
package org.doubango.ngn.media;

public enum NgnMediaType {
	Audio, Video, AudioVideo
}
