/*
 * Empty marker type; AppJoint binds ServiceMarkerImpl to it by default.
 */
package io.github.prototypez.service.api;

public interface ServiceMarker {
}
