/*
 * Routes tagged log messages at five levels (verbose, debug, info, warning, error) through one
 * process-wide ITracer chosen with setTracer. Each static v/d/i/w/e method passes its tag, message
 * and optional throwable unchanged to the matching ITracer callback. While no tracer is set, these
 * methods do nothing, so calls made before setTracer are lost. SystemOutTracer is a ready-made
 * sink that prints to standard output.
 */
package com.torlerel.rt.core;

public class Trace {
	/**
	 * Receives every forwarded message. Each level has a plain form and a form carrying a
	 * throwable, and the implementation decides the output format.
	 */
	public interface ITracer {
		void onVerboseTrace(String tag, String msg);
		void onVerboseTrace(String tag, String msg, Throwable e);
		void onDebugTrace(String tag, String msg);
		void onDebugTrace(String tag, String msg, Throwable e);
		void onInfoTrace(String tag, String msg);
		void onInfoTrace(String tag, String msg, Throwable e);
		void onWarningTrace(String tag, String msg);
		void onWarningTrace(String tag, String msg, Throwable e);
		void onErrorTrace(String tag, String msg);
		void onErrorTrace(String tag, String msg, Throwable e);
	}
	
	/**
	 * Implementation of ITracer that prints messages to System.out
	 */
	public static class SystemOutTracer implements ITracer {
		@Override
		public void onVerboseTrace(String tag, String msg) {
			System.out.println("[v] " + tag + ": " + msg);
		}

		@Override
		public void onVerboseTrace(String tag, String msg, Throwable e) {
			System.out.println("[v] " + tag + ": " + msg);
			if (e.getMessage() != null) {
				System.out.println(e.getMessage());
			}
			// printStackTrace writes to standard error, so its lines can appear out of order
			// relative to the System.out lines above.
			e.printStackTrace();
		}

		@Override
		public void onDebugTrace(String tag, String msg) {
			System.out.println("[d] " + tag + ": " + msg);
		}

		@Override
		public void onDebugTrace(String tag, String msg, Throwable e) {
			System.out.println("[d] " + tag + ": " + msg);
			if (e.getMessage() != null) {
				System.out.println(e.getMessage());
			}
			e.printStackTrace();
		}

		@Override
		public void onInfoTrace(String tag, String msg) {
			System.out.println("[i] " + tag + ": " + msg);
		}

		@Override
		public void onInfoTrace(String tag, String msg, Throwable e) {
			System.out.println("[i] " + tag + ": " + msg);
			if (e.getMessage() != null) {
				System.out.println(e.getMessage());
			}
			e.printStackTrace();
		}

		@Override
		public void onWarningTrace(String tag, String msg) {
			System.out.println("[w] " + tag + ": " + msg);
		}

		@Override
		public void onWarningTrace(String tag, String msg, Throwable e) {
			System.out.println("[w] " + tag + ": " + msg);
			if (e.getMessage() != null) {
				System.out.println(e.getMessage());
			}
			e.printStackTrace();
		}

		@Override
		public void onErrorTrace(String tag, String msg) {
			System.out.println("[e] " + tag + ": " + msg);
		}

		@Override
		public void onErrorTrace(String tag, String msg, Throwable e) {
			System.out.println("[e] " + tag + ": " + msg);
			if (e.getMessage() != null) {
				System.out.println(e.getMessage());
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared by all static methods below; null, the initial value, disables tracing.
	 */
	private static ITracer mTracer;
	
	/**
	 * Set the tracer to receive the different type of messages
	 */
	public static void setTracer(ITracer tracer) {
		// The new tracer replaces any previous one rather than being added to it, and passing null
		// switches tracing off again.
		mTracer = tracer;
	}
	
	public static void v(String tag, String msg) {
		// Reading the field once into a local makes the null check and the call use the same
		// tracer, even if setTracer replaces it in between. Every level method below follows this
		// pattern.
		ITracer tracer = mTracer;
		if (tracer != null) {
			tracer.onVerboseTrace(tag, msg);
		}
	}
	
	public static void v(String tag, String msg, Throwable e) {
		ITracer tracer = mTracer;
		if (tracer != null) {
			tracer.onVerboseTrace(tag, msg, e);
		}
	}

	public static void d(String tag, String msg) {
		ITracer tracer = mTracer;
		if (tracer != null) {
			tracer.onDebugTrace(tag, msg);
		}
	}
	
	public static void d(String tag, String msg, Throwable e) {
		ITracer tracer = mTracer;
		if (tracer != null) {
			tracer.onDebugTrace(tag, msg, e);
		}
	}

	public static void i(String tag, String msg) {
		ITracer tracer = mTracer;
		if (tracer != null) {
			tracer.onInfoTrace(tag, msg);
		}
	}
	
	public static void i(String tag, String msg, Throwable e) {
		ITracer tracer = mTracer;
		if (tracer != null) {
			tracer.onInfoTrace(tag, msg, e);
		}
	}

	public static void w(String tag, String msg) {
		ITracer tracer = mTracer;
		if (tracer != null) {
			tracer.onWarningTrace(tag, msg);
		}
	}
	
	public static void w(String tag, String msg, Throwable e) {
		ITracer tracer = mTracer;
		if (tracer != null) {
			tracer.onWarningTrace(tag, msg, e);
		}
	}

	public static void e(String tag, String msg) {
		ITracer tracer = mTracer;
		if (tracer != null) {
			tracer.onErrorTrace(tag, msg);
		}
	}
	
	public static void e(String tag, String msg, Throwable e) {
		ITracer tracer = mTracer;
		if (tracer != null) {
			tracer.onErrorTrace(tag, msg, e);
		}
	}
}
