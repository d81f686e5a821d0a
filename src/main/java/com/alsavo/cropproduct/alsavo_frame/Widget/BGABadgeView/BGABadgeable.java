package com.alsavo.cropproduct.alsavo_frame.Widget.BGABadgeView;

/**
 * A view that carries a badge; the type BGADragDismissDelegate.onDismiss receives. Nothing in the
 * app calls members of its own.
 */
public interface BGABadgeable {
}
