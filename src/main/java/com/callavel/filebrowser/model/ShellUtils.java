/*
 * Runs a command through sh -c, or su -c as root, and returns only its exit code. The merged
 * output is read to the end and dropped.
 */
package com.callavel.filebrowser.model;

import java.io.InputStream;

/**
 * Runs one command line in a shell, su when isRoot.
 */
public class ShellUtils {

	public static class CommandResult {
		/** The shell's exit code, -1 when it could not run. */
		public int result;

		public CommandResult(int result) {
			this.result = result;
		}
	}

	public static CommandResult execCommand(String command, boolean isRoot) {
		try {
			// Merging stderr into stdout lets the one drain loop below empty both pipes.
			Process process = new ProcessBuilder(isRoot ? "su" : "sh", "-c", command)
					.redirectErrorStream(true).start();
			InputStream output = process.getInputStream();
			while (output.read() != -1) {
				// the output is read only so that the shell never blocks on it
			}
			return new CommandResult(process.waitFor());
		} catch (Exception e) {
			// A failure to start, read or wait all give the same -1.
			return new CommandResult(-1);
		}
	}
}
