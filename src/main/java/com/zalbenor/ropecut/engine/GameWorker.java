/*
 * Runs engine work on its message-queue thread: each dispatched type is taken as a
 * BlockEngine.WorkType ordinal, and render and eating work go to the engine together with this
 * worker.
 */
package com.zalbenor.ropecut.engine;

class GameWorker extends MessageQueueThread{
	final BlockEngine engine;

	GameWorker(BlockEngine e){
		this.engine = e;
	}
	
	@Override
	public void dispatch(int msgType, MessageData data) throws InterruptedException{
		BlockEngine.EngineMessage msg = (BlockEngine.EngineMessage) data;
    	BlockEngine.WorkType type = BlockEngine.WorkType.values()[msgType];
    	switch(type){
    	case kMsgRender:
    		engine.processRender(msg, this);
    		break;    		
    	case kMsgEating:
    		engine.processEating(msg, this);
    		break;
    	case kMsgStop:
    		msg.action = BlockEngine.ACTION_TYPE.ACTION_NONE;
    		break;
    	default:
    		break;
    	}
    }
}
