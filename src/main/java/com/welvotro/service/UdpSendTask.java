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
	UdpSendTask(String name, byte[] payload){
		this.name=name;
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
		    outputStream.write(this.name.getBytes());
		    outputStream.write(payload);
		    byte[] message=outputStream.toByteArray();
		    // two-byte length prefix followed by the body
		    ByteArrayOutputStream packetStream = new ByteArrayOutputStream();
		    packetStream.write(ByteEncoder.toBytes(message.length, 2));
		    packetStream.write(message);
		    byte[] packet=packetStream.toByteArray();
		    String host;
		    int port;
		    if(strings[1].equals(this.name)){
		    	host=ServiceInterface.pushHost;
		    	port=ServiceInterface.pushPort;
		    }else{
		    	host=ServiceInterface.messageHost;
		    	port=ServiceInterface.messagePort;
		    }
		    datagramsocket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host),port));
		    if(datagramsocket != null){
		    	datagramsocket.close();
		    	return;
		    }
		  }catch(SocketException e){
			  // sending failed: keep the message locally
			  try{
				  String body=new String(this.payload);
				  new StringBuilder(strings[0]).append(body).toString();
			      CacheDatabase.insertPair(AppConstants.unsentKind,this.name, body);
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
			      CacheDatabase.insertPair(AppConstants.unsentKind,this.name, body);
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
	  
	  final String name;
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
