/*
 * A single worker thread that removes queued messages in arrival order and hands each type and
 * payload to the subclass's dispatch. Posting keeps at most one waiting message per type, and a
 * dequeued message with cancel set ends the thread.
 */
package com.zalbenor.ropecut.engine;

import java.util.Vector;

public abstract class MessageQueueThread extends Thread{
	public static class MessageData{}
	
	public static class QueuedMessage{
		public int type;
		public MessageData payload;
		public boolean cancel;
	}
	
	protected Object lock = new Object();
	protected Vector<QueuedMessage> queue = new Vector<QueuedMessage>();
	boolean ready;
	public MessageQueueThread(){
		super();
		start();
		ready = true;
	}
	
	public abstract void dispatch(int msgType, MessageData data) throws InterruptedException;
	
	public void postMessage(int type, MessageData payload, boolean clearQueue) throws InterruptedException{
		QueuedMessage qm = new QueuedMessage();
		qm.type = type;
		qm.payload = payload;
		qm.cancel = false;
		enqueue(qm,clearQueue);
	}
	protected void enqueue(QueuedMessage msg, boolean clearQueue){
		synchronized(lock){
			if(clearQueue)
				queue.clear();
			boolean add = true;
			// if a message of the same type is still waiting in the queue,
			// just skip this message
			for(int i=0;i<queue.size(); i++){
				if(queue.elementAt(i).type==msg.type){
					add = false;
					break;
				}
			}
			if(add)
				queue.add(msg);
			lock.notify();
		}
		
	}
	
	@Override
	public void run(){
		while(true){
			try{
				while(true){
					QueuedMessage msg = null;				
					synchronized(lock){
						while(queue.size() ==0 ){
							lock.wait();
						}
						msg = queue.firstElement();
						queue.remove(msg);
					}				
					if(msg.cancel){ // stop flag
						return;
					}
					dispatch(msg.type, msg.payload);
				}
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	}
}
