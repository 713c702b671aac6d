/*
 * Lifecycle callbacks for a renderer: surface creation, resize, per-frame drawing and teardown.
 */
package com.zalronex.client.customwidget;

public interface IRendererEGL14 {
    void onDrawFrame();
    void onSurfaceChanged(int width, int height);
    void onSurfaceCreated();
    void onDestroy();
}
