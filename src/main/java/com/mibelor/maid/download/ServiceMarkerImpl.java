package com.mibelor.maid.download;

import io.github.prototypez.service.api.ServiceMarker;

/**
 * The default ServiceMarker that AppJoint binds and creates with this no-argument constructor.
 */
public class ServiceMarkerImpl implements ServiceMarker {
}
