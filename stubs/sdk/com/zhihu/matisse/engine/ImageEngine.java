// Stand-in for Matisse's ImageEngine (com.zhihu.matisse.engine.ImageEngine): the picker's image loader type.
package com.zhihu.matisse.engine;

/**
 * The system picker shows its own thumbnails, so the engine is only passed along.
 */
public interface ImageEngine {
}
