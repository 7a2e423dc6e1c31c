/*
 * Holds one service's class name, package, and running and enabled flags.
 */
package cn.wq.disableservice.model;

/**
 * Service的信息
 */
public class ServiceInfo {
	public String name;
	public String packageName;
	public boolean running;
	public boolean enabled;
}
