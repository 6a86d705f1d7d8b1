/*
 * Maps package names onto a fixed pool of five named process slots, each holding a pid and the
 * packages placed in it. The name and pid getters place a package on first use, reusing the slot
 * that already holds it or else the least loaded one, while the running-name and running-pid
 * getters only look it up. setPid binds a pid to a slot by its name, and clearPid or killProcessOf
 * reset a slot to pid -1 with no packages. All slot state is read and changed only while
 * synchronized on the slots array.
 */
package com.daldato.pandora.core;

import android.os.Process;
import android.text.TextUtils;

import com.daldato.library.dxbase.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class ProcessSlots {
	private static final ProcessSlots INSTANCE = new ProcessSlots();
	
	/**
	 * The pool size is fixed, so at most five slots exist and packages beyond that share slots.
	 */
	private final ProcessSlot[] slots = new ProcessSlot[5];
	
	private ProcessSlots()  {
		slots[0] = new ProcessSlot(".processa");
		slots[1] = new ProcessSlot(".processb");
		slots[2] = new ProcessSlot(".processc");
		slots[3] = new ProcessSlot(".processd");
		slots[4] = new ProcessSlot(".processe");
	}
	
	public static ProcessSlots getInstance() {
		return INSTANCE;
	}
	
	public final String getProcessName(PandoraApkInfo pkginfo) {
		final ProcessSlot slot = findOrAssignSlot(pkginfo);
		return slot != null ? slot.name : null;
	}
	
	public final int getProcessPid(PandoraApkInfo pkginfo) {
		final ProcessSlot slot = findOrAssignSlot(pkginfo);
		return slot != null ? slot.pid : -1;
	}
	
	/**
	 * Returns null for a null pkginfo or an empty package name, otherwise always a slot. Ties go
	 * to the earliest slot because the size test is strict, so with all slots empty a new package
	 * lands in ".processa", and with sizes 1,0,0,1,0 it lands in ".processb".
	 */
	private ProcessSlot findOrAssignSlot(PandoraApkInfo pkginfo) {
		ProcessSlot targetSlot = null;
		if (pkginfo != null) {
			final String pkgName = pkginfo.packageInfo.packageInfo.packageName;
			if (!TextUtils.isEmpty(pkgName)) {
				synchronized (slots) {
					// Reuse the slot already holding the package, else take the least loaded one
					ProcessSlot assignedSlot = null;
					int minSize = Integer.MAX_VALUE;
					for (ProcessSlot slot : slots) {
						final int size = slot.processes.size();
						// Skipping empty maps avoids a lookup that cannot match.
						if (size > 0 && slot.processes.containsKey(pkgName)) {
							return slot;
						}
						if (minSize > size) {
							minSize = size;
							assignedSlot = slot;
						}
					}
					
					// assignedSlot cannot be null here because every size is below
					// Integer.MAX_VALUE. The record stores only the apk path and times, and the
					// slot's pid stays -1 until setPid binds it.
					assignedSlot.processes.put(pkgName, new ProcessRecord(pkginfo.apkPath, pkginfo.installTime, pkginfo.updateTime, null));
					targetSlot = assignedSlot;
				}
			} else {
				LogHelper.error("ERROR!!! pkgName == null");
			}
		}
		return targetSlot;
	}
	
	/**
	 * Passing -1 matches every slot whose pid was never set, so it empties all unbound slots.
	 */
	public final void clearPid(int pid) {
		synchronized (slots) {
			for (ProcessSlot slot : slots) {
				if (slot.pid == pid) {
					slot.pid = -1;
					slot.processes.clear();
				}
			}
		}
	}
	
	public final boolean killProcessOf(PandoraApkInfo pinfo) {
		// pinfo must be non-null, as it is dereferenced before any check.
		final String pkgName = pinfo.packageInfo.packageInfo.packageName;
		synchronized (slots) {
			for (ProcessSlot slot : slots) {
				final ProcessRecord record = slot.processes.get(pkgName);
				if (record != null) {
					// Killing a slot drops every package sharing that process, not just this one.
					// A slot whose pid is not set (-1) has no process to kill.
					if (slot.pid > 0) {
						Process.killProcess(slot.pid);
					}
					slot.pid = -1;
					slot.processes.clear();
					return true;
				}
			}
		}
		
		LogHelper.error("not found " + pkgName + " process");
		
		return false;
	}
	
	/**
	 * The name must equal a slot name exactly, such as ".processb"; any other name changes
	 * nothing.
	 */
	public final void setPid(int pid, String processName) {
		synchronized (slots) {
			for (ProcessSlot slot : slots) {
				if (slot.name.equals(processName)) {
					slot.pid = pid;
				}
			}
		}
	}
	
	/**
	 * Only the first slot with a matching pid is read; an unmatched pid yields an empty list.
	 */
	public final ArrayList<String> getPackagesByPid(int pid) {
		ArrayList<String> pkgNames = new ArrayList<String>();
		synchronized (slots) {
			for (ProcessSlot slot : slots) {
				if (slot.pid == pid) {
					for (String pkgName : slot.processes.keySet()) {
						if (!TextUtils.isEmpty(pkgName)) {
							pkgNames.add(pkgName);
						}
					}
					break;
				}
			}
		}
		return pkgNames;
	}
	
	public final String getRunningProcessName(PandoraApkInfo pkginfo) {
		final ProcessSlot slot = findSlot(pkginfo);
		return slot != null ? slot.name : null;
	}
	
	public final int getRunningPid(PandoraApkInfo pkginfo) {
		final ProcessSlot slot = findSlot(pkginfo);
		return slot != null ? slot.pid : -1;
	}
	
	/**
	 * Unlike findOrAssignSlot this never adds a package, so it returns null for a package not yet
	 * placed.
	 */
	private ProcessSlot findSlot(PandoraApkInfo pkginfo) {
		ProcessSlot ret = null;
		if (pkginfo != null) {
			final String pkgName = pkginfo.packageInfo.packageInfo.packageName;
			synchronized (slots) {
				for (ProcessSlot slot : slots) {
					if (slot.processes.containsKey(pkgName)) {
						return slot;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * A pid of -1 means no process is bound to the slot.
	 */
	private final class ProcessSlot {
		public final String name;
		public int pid;
		public HashMap<String, ProcessRecord> processes;
		
		public ProcessSlot(String name) {
			this.name = name;
			pid = -1;
			processes = new HashMap<String, ProcessRecord>();
		}

		@Override
		public final String toString() {
			return super.toString();
		}
	}
}
