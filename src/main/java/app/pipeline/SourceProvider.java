/*
 * Adds the model loader and transcoder to codec lookup, so one object describes a whole load path.
 */
package app.pipeline;

import com.bumptech.glide.load.model.ModelLoader;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public interface SourceProvider extends ConfigProvider {
    ResourceTranscoder getConverter();
    ModelLoader getSource();
}
