package unnamed;

public final class PreviewDecoderFactory implements Supplier {
    public final MainViewModel host;
    public final int deviceIndex;

    public PreviewDecoderFactory(int deviceIndex, MainViewModel host) {
        this.deviceIndex = deviceIndex;
        this.host = host;
    }

    @Override
    public final Object get() {
        // Each call builds a new decoder and also stores it in host.activeTask, replacing the
        // previous one there.
        ModelEventForwarder decoderConfig = new ModelEventForwarder(deviceIndex, host);
        this.host.activeTask = new JpegPreviewDecoder(decoderConfig);
        return this.host.activeTask;
    }
}
