package com.welvotro.service;

import com.welvotro.AppConstants;
import com.welvotro.card.CacheDatabase;
import com.welvotro.util.ByteEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

final class UdpSendTask implements Runnable{	
	UdpSendTask(String host, byte[] payload){
		this.host=host;
		this.payload=payload;
	}
	
	@Override
	public final void run(){	  
		  DatagramSocket datagramsocket = null;
		  try
		  {
		    datagramsocket = new DatagramSocket();
		    datagramsocket.setSoTimeout(20000);
		    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		    outputStream.write(this.host.getBytes());
		    outputStream.write(payload);
		    byte[] used_s1=outputStream.toByteArray();
		    // two-byte length prefix followed by the body
		    ByteArrayOutputStream outputStream_1 = new ByteArrayOutputStream();
		    outputStream_1.write(ByteEncoder.toBytes(used_s1.length, 2));
		    outputStream_1.write(used_s1);
		    byte[] used_s=outputStream_1.toByteArray();
		    String host;
		    int port;
		    if(strings[1].equals(this.host)){
		    	host=ServiceInterface.pushHost;
		    	port=ServiceInterface.pushPort;
		    }else{
		    	host=ServiceInterface.messageHost;
		    	port=ServiceInterface.messagePort;
		    }
		    datagramsocket.send(new DatagramPacket(used_s, used_s.length, InetAddress.getByName(host),port));
		    if(datagramsocket != null){
		    	datagramsocket.close();
		    	return;
		    }
		  }catch(SocketException e){
			  // sending failed: keep the message locally
			  try{
				  String body=new String(this.payload);
				  new StringBuilder(strings[0]).append(body).toString();
			      CacheDatabase.insertPair(AppConstants.unsentKind,this.host, body);
			      if(datagramsocket!=null){
			    	  datagramsocket.close();
			    	  return;
			      }
			  }catch(Throwable t){
				  if (datagramsocket != null){
				        datagramsocket.close();
				  }
				  throw t;
			  }
		  }catch(IOException e){
			  try{
				  String body=new String(this.payload);
				  new StringBuilder(strings[0]).append(body).toString();
			      CacheDatabase.insertPair(AppConstants.unsentKind,this.host, body);
			      if(datagramsocket != null){
			    	  datagramsocket.close();
			    	  return;
			      }
			  }catch (Throwable t){
				  if (datagramsocket != null){
				        datagramsocket.close();
				  }
				  throw t;
			  }
		  }catch(Throwable t){
			  if (datagramsocket != null){
			        datagramsocket.close();
			  }
			  throw t;
		  }
	  }
	  
	  final String host;
	  final byte[] payload;
	  private static final String[] strings;

	  static{
		  String[] encoded={"",""};
		  strings=new String[encoded.length];
		  for(int idx=0;idx<encoded.length;idx++){
			  char[] chars=encoded[idx].toCharArray();
			  int pos=0;
			  // each char is xored with a five-value rolling key
			  for(;pos<chars.length;pos++){
				  int key;
				  switch(pos%5){
				  case 0: key=123; break;
				  case 1: key=12; break;
				  case 2: key=108; break;
				  case 3: key=102; break;
				  default: key=97; break;
				  }
				  chars[pos]=(char)(key^chars[pos]);
			  }
			  strings[idx]=new String(chars).intern();
		  }
	  }
}
