package com.welvotro.service;

import com.welvotro.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;

public final class PushThread extends Thread {
	public PushThread(WelvotroService service){this.service=service;}

	@Override
	public final void run(){
		if(!WelvotroService.pushEnabled){Logger.debug(strings[0],strings[9]);return;}
		WelvotroService.prepareConnection();
		try{
			if(this.service.pushHandle!=0){
				this.service.pushHandle=PushProtocol.Close(this.service.pushHandle);
			}
		}catch(Exception e){}
		try{
			this.service.onConnecting();
			this.service.pushHandle=PushProtocol.InitConn();
			if(WelvotroService.serverHost!=null){
				try{
					WelvotroService.serverAddress=InetAddress.getByName(WelvotroService.serverHost).getHostAddress();
					new StringBuilder(strings[3]).append(WelvotroService.serverAddress).toString();
				}catch(UnknownHostException e){
				}
			}
			new StringBuilder(strings[12]).append(WelvotroService.serverAddress).toString();
			int connectResult=PushProtocol.InitPush(this.service.pushHandle,WelvotroService.serverAddress,WelvotroService.serverPort);
			String.format(strings[4],connectResult);
			this.service.ready=this.service.checkReady();			
			if(!this.service.ready){
				this.service.scheduleReconnect();
			}			
			if(this.service.accountId!=0){
				StringBuilder hex;
				MessageDigest digest=MessageDigest.getInstance(strings[11]);
				byte[] hash=digest.digest(this.service.loginKey.getBytes());
				hex=new StringBuilder(2*hash.length);
			    for(byte b:hash){
			    	hex.append(String.format(strings[10],b));
			    }
				String.format(strings[2],this.service.accountId,hex.toString());
			    int loginResult;
			    // pack the three dotted version parts into one int
			    String versionParts[]=strings[6].split(strings[14]);
			    int version=(Integer.parseInt(versionParts[0])<<16)+(Integer.parseInt(versionParts[1])<<8)+Integer.parseInt(versionParts[2]);
			    
			    if(this.service.pushHandle!=0){
			        loginResult=PushProtocol.LogPush(this.service.pushHandle,this.service.accountId,hex.toString(),version);
			    }else{loginResult=-1;}
			    String.format(strings[5],loginResult);
			    if(loginResult==0){
				    Logger.debug(strings[0],strings[8]);
				    if(WelvotroService.heartbeatEnabled){
				    	this.service.sendHeartbeat();
				     }
				    try{
				    	this.service.onLoggedIn();
				    }catch(Exception e){}
			    	while(true){
			    		int received=PushProtocol.RecvPush(this.service.pushHandle,this.service.recvBuffer,86400);
			    		String.format(strings[13],received);
			    		if(received>0){
			    			if(WelvotroService.heartbeatEnabled){
			    				this.service.sendHeartbeat();
			    			}
			    			this.service.onPushReceived(received);
			    		}else if(received!=-994){
			    			// any other non-positive result ends the receive loop
		    				break;
		    			}
		    			try{
		    				Thread.sleep(100L);
		    			}catch(InterruptedException e){break;}
			    	}
			    }else{
			    	Logger.debug(strings[0],new StringBuilder(strings[1]).append(PushProtocol.GetEsg(this.service.pushHandle)).toString());
			    	this.service.scheduleReconnect();
			    }
			}else{
				Logger.debug(strings[0],strings[7]);
			}
			
			if(this.service.pushHandle!=0){
				this.service.pushHandle=PushProtocol.Close(this.service.pushHandle);
			}
			
			this.service.onDisconnected();
			
		}catch(Exception e){}
		return;
	}
	
	final WelvotroService service;
    private static final String[] strings;

	static{
		String[] encoded={"","","","","","","","","","","","","","",""};
		strings=new String[encoded.length];
		for(int idx=0;idx<encoded.length;idx++){
			char[] chars=encoded[idx].toCharArray();
			int pos=0;
			// each char is xored with a five-value rolling key
			for(;pos<chars.length;pos++){
				int key;
				switch(pos%5){
				case 0: key=94; break;
				case 1: key=71; break;
				case 2: key=50; break;
				case 3: key=68; break;
				default: key=38; break;
				}
				chars[pos]=(char)(key^chars[pos]);
			}
			strings[idx]=new String(chars).intern();
		}
	}
}
