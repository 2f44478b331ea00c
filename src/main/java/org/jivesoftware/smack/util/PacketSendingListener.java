/*
 * Lazily created singleton that hands each received packet to a five-thread pool, which offers the
 * packet to every registered callback. Callbacks are added and removed under lock c, each delivery
 * iterates a copy taken by b(), and a callback whose accept or processPacket throws is removed.
 */
package org.jivesoftware.smack.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * 此类将数据包异步分发给已注册的回调
 */
public class PacketSendingListener implements PacketListener{
	private Set<Callback> b = new HashSet<Callback>();
	private final Object c = new Object();
	/**
	 * volatile makes the double-checked locking in a() publish a fully built instance to other
	 * threads.
	 */
	private volatile static PacketSendingListener a;
	private static ExecutorService d;

	/**
	 * 获取单例
	 */
	public static PacketSendingListener a(){
		if(a == null){
			synchronized (PacketSendingListener.class) {
				if(a == null){
					a = new PacketSendingListener();
				}
			}
		}
		return a;
	}


	private PacketSendingListener() {
		super();
	}

	@Override
	public void processPacket(final Packet packet) throws SmackException.NotConnectedException {
		// 如果没有需要特殊处理的包，跳过
		if (packet == null) return;

		// The pool is created on first use and again after shutdown; with five threads, deliveries
		// of different packets may run concurrently and out of order.
		if (d == null || d.isShutdown()) {
			d = Executors.newFixedThreadPool(5);
		}
		// 异步向所有callback的processPacket方法广播特殊包信息
		d.submit(new Runnable() {
			@Override
			public void run() {
				// 复制一份callback拷贝
				List<Callback> callbacks = b();
				// 外面try catch防止throw导致其他callback无法接收
				for(Callback callback : callbacks){
					try {
						if (callback.accept(packet)) {
							callback.processPacket(packet);
						}
					} catch (Exception e) {
						// 将有异常的callback删除，避免下次再进行处理
						a(callback);
					}
				}
			}
		});
	}

	/**
	 * 添加特殊包回调
	 */
	public void addCallback(Callback callback) {
		if (callback != null) {
			synchronized (c) {
				// Because b is a HashSet, adding an equal callback twice keeps one entry.
				b.add(callback);
			}
		}
	}

	/**
	 * 删除特殊包回调
	 */
	public void a(Callback callback) {
		if (callback != null) {
			synchronized (c) {
				b.remove(callback);
			}
		}
	}

	/**
	 *
	 * @return callback列表的副本
	 */
	final List<Callback> b() {
		List<Callback> callbacks = new ArrayList<>();
		synchronized (c) {
			callbacks.addAll(this.b);
		}
		return callbacks;
	}

	public interface Callback extends PacketListener, PacketFilter {
	}
}
