/*
 * Empty subclass of BaseOverlayView that adds no fields or behavior of its own.
 */
package com.mibelor.maid.ad.banner;

import com.mibelor.maid.download.BaseOverlayView;

public class GuideOverlayView extends BaseOverlayView {
}
