package unnamed;

public final class PreviewDecoderFactory implements ValueSupplier {
    public final MainViewModel host;
    public final int deviceIndex;

    public PreviewDecoderFactory(int deviceIndex, MainViewModel host) {
        this.deviceIndex = deviceIndex;
        this.host = host;
    }

    @Override
    public final Object get() {
        // Each call builds a new decoder and also stores it in host.decoder, replacing the
        // previous one there.
        ModelEventForwarder decoderConfig = new ModelEventForwarder(deviceIndex, host);
        this.host.decoder = new JpegPreviewDecoder(decoderConfig);
        return this.host.decoder;
    }
}
