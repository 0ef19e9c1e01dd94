/*
 * Builds replay sources for the extra USB streams found during probing and passes them to
 * DashcamDiscovery.replayStream. get() reads the ProbeReport from the model and keeps each attempt
 * that carries stream parameters. It turns each of those into a "session" CaptureSource whose JSON
 * holds an id, the stream type and the parameters. A JSON error leaves get() unchecked through
 * sneakyThrow.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdditionalStreamsTask implements Supplier
{
			public final DashcamDiscovery probe;
			public final ConnectionHolder model;
			public final UsbManager usbManager;
			public final UsbDevice usbDevice;
			public final File outputDir; 
			public final ProtocolProfile sink;
	
			public AdditionalStreamsTask(DashcamDiscovery probe, ConnectionHolder model, UsbManager usbManager, UsbDevice usbDevice, File outputDir, ProtocolProfile sink)
      {
					this.probe = probe;
					this.model = model;
    			this.usbManager = usbManager;
    			this.usbDevice = usbDevice;
    			this.outputDir = outputDir;
    			this.sink = sink;
      }
	
			@Override
			public final Object get()
			{
					try
					{
							final ConnectionHolder model = this.model;
							final DashcamDiscovery probe = this.probe;
							// model.value must already hold a ProbeReport; anything else fails
							// this cast.
							final List<ProbeAttempt> attempts = ((ProbeReport) model.value).attempts;
							((Logger) probe.state).info("Checking for additional USB streams, including after a database match...");
							final List<ProbeAttempt> targets = new ArrayList<>();
							for (ProbeAttempt attempt : attempts)
							{
									if (attempt.streamParameters != null)
									{
											targets.add(attempt);
									}
							}
							final ArrayList<CaptureSource> extras = new ArrayList<>(IterableUtils.collectionSizeOrDefault(targets));

							for (ProbeAttempt attempt : targets)
							{
									// The id uses the attempt's first position in the full
									// attempts list, not in targets: with attempts [A without
									// parameters, B with], B becomes "attempt-1".
									extras.add(new CaptureSource("session", new JSONObject().put("id", "attempt-" + ((ProbeReport) model.value).attempts.indexOf(attempt)).put("type", attempt.streamType).put("parameters", attempt.streamParameters)));
							}
							// This call runs even when extras is empty.
							DashcamDiscovery.replayStream(probe, model, usbManager, usbDevice, outputDir, sink, EmptyItems.INSTANCE, true, "additional", extras, 1024);
							return MultiCallback.UNIT;
					}
					catch (JSONException e)
					{
							throw sneakyThrow(e);
					}
			}

			/**
			 * T is inferred as RuntimeException at the call site, so the checked exception is
			 * rethrown as-is, with no wrapping and no throws clause.
			 */
			@SuppressWarnings("unchecked")
			private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
			{
					throw (T) thrown;
			}
}
