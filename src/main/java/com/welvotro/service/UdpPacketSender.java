package com.welvotro.service;

import com.welvotro.util.ByteEncoder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

final class UdpPacketSender implements Runnable{
	  UdpPacketSender(int port, byte[] payload){
		this.port=port;
		this.payload= payload;
	  }

	  @Override
	  public final void run(){
		  DatagramSocket datagramsocket = null;
		  try{
		      byte[] portBytes=ByteEncoder.toBytes(this.port, 2);
		      datagramsocket = new DatagramSocket();
		      InetAddress inetAddress = InetAddress.getByName(ServiceInterface.pushHost);
		      byte[] pushbyte=strings[2].getBytes();
		      // layout: two-byte total length, flag, two-byte port, payload
		      short totallen=(short) (pushbyte.length+this.payload.length+portBytes.length);
		      byte[] totalbyte=new byte[]{ (byte) ((0xFF00 & totallen) >> 8),(byte) (0xFF & totallen)};
		      byte[] requestByteArray = new byte[this.payload.length + pushbyte.length + totalbyte.length + 2];
		      System.arraycopy(totalbyte, 0, requestByteArray, 0, totalbyte.length);
		      System.arraycopy(pushbyte, 0, requestByteArray, totalbyte.length, pushbyte.length);
		      System.arraycopy(portBytes, 0, requestByteArray, pushbyte.length + totalbyte.length, portBytes.length);
		      System.arraycopy(payload, 0, requestByteArray, pushbyte.length + totalbyte.length + portBytes.length, this.payload.length);
		      DatagramPacket datagramPacket = new DatagramPacket(requestByteArray, requestByteArray.length, inetAddress, ServiceInterface.pushPort);
		      new StringBuilder(strings[1]).append(inetAddress).append(strings[0]).append(ServiceInterface.pushPort).toString();
		      datagramsocket.setSoTimeout(5000);
		      datagramsocket.send(datagramPacket);		    
		      if(datagramsocket == null){
		    	  return;
		      }
		  }catch(SocketException e){
			  if(datagramsocket != null){ datagramsocket.close(); }
			  return;
		  }catch(IOException e){
			  if(datagramsocket != null){ datagramsocket.close(); }
			  return;
		  }catch (Throwable t){
			  if (datagramsocket != null){ datagramsocket.close(); }
			  throw t;
		  }
		  datagramsocket.close();
	  }
	  final byte[] payload;
	  final int port;
	  private static final String[] strings;

	  static{
		  String[] encoded={"","",""};
		  strings=new String[encoded.length];
		  for(int idx=0;idx<encoded.length;idx++){
			  char[] chars=encoded[idx].toCharArray();
			  int pos=0;
			  // each char is xored with a five-value rolling key
			  for(;pos<chars.length;pos++){
				  int key;
				  switch(pos%5){
				  case 0: key=112; break;
				  case 1: key=23; break;
				  case 2: key=72; break;
				  case 3: key=119; break;
				  default: key=114; break;
				  }
				  chars[pos]=(char)(key^chars[pos]);
			  }
			  strings[idx]=new String(chars).intern();
		  }
	  }
}
