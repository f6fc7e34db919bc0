package jp.co.galvetia.appc.sdk.android;

/**
 * The owner that ArrowHorizontalScrollClosure6x1 names; it holds nothing.
 */
class ArrowHorizontalScroll$6 {
}
