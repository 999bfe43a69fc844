/*
 * A Glide decoder that parses an InputStream into an SVG document and ignores the requested width
 * and height. Its output type, SVG, is the input type of SvgDrawableTranscoder.
 */
package svg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgStreamDecoder implements ResourceDecoder<InputStream, SVG> {
    @Override
    public Resource<SVG> decode(InputStream source, int width, int height, Options options) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            return new SimpleResource<>(svg);
        } catch (SVGParseException ex) {
            // Parse errors are rewrapped as IOException, the one checked exception decode
            // declares, so a malformed SVG counts as a failed load.
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        // Every stream is accepted without looking at its bytes, so a stream that is not SVG is
        // rejected only later, by the parse failure in decode.
        return true;
    }
}
