/*
 * Sends client requests by HTTP POST to a list of cloud endpoints with failover, and supplies AES
 * text encryption, XML tag extraction and amount formatting. Each send has two hops: getURL posts
 * a lookup naming TAG and a database or branch id, builds a GetUrl from the reply and opens a POST
 * connection to its URL. kohereza, send or koherezaEmail then write a form-encoded body there and
 * join the reply lines. On failure getURL logs through Ecommerce.write, sets the static error and
 * advances the static urlIndex, so senders reset urlIndex to 0 first and a null GetUrl means no
 * remaining server answered.
 */
package HTTP_URL;

import ecommerce.Ecommerce;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;

public class Igicu{
/**
 * Tried in array order: a lookup chain starts at entry 0 and on failure moves to the next entry,
 * so the number of entries bounds how far failover can go.
 */
public static  String []lesServeur={"https://primary.example/client/api/test/getag.php","https://vsdc.secondary.example/api/test/getag.php","https://circle.tertiary.example","https://primary.example/circle"};
    /**
     * Position of the server being tried, shared by every sender and by getURL's failure handlers,
     * which read and advance it; it has to be reset to 0 before each new lookup chain.
     */
    static int urlIndex=0;
/**
 * Last failure message set by getURL; senders put it in front of " NULL RESULT" when no server
 * answers. Nothing here clears it, so it can still hold a message from an earlier call.
 */
static String error="";
	 /**
	  * Strips characters from the outgoing payload: & becomes "and", while $, ' and ; are dropped,
	  * so "a&b;c" turns into "aandbc". Null or empty input yields the literal "Invalid text..."
	  * instead, and a sender would post that literal.
	  */
	 public static String  gusukuraInteruro(String text){
		if(text!=null&&!text.equals(""))
		{
                text=text.replace("&", "and");
                text=text.replace("$", "");
                text=text.replace("'", "");
                text=text.replace(";", "");
                return text;
		}
		return "Invalid text...";//default value
	}
      /**
       * Encrypts text with AES in CBC mode with PKCS5 padding and returns Base64. key and initial
       * are taken as UTF-8 bytes; the IV must be 16 bytes and the key 16, 24 or 32, otherwise init
       * throws, the exception is printed and "" is returned. The plaintext is encoded in the
       * platform default charset, so decryption must run with the same one. Null or empty text
       * returns "Invalid text..." without encrypting.
       */
      public static String GuhishaAmagambo(String text,String key,String initial){
	  String ijamboRihishe="";//return cleared
	 if(text!=null&&!text.equals(""))
	 {
         try{
	 IvParameterSpec iv;
	 iv = new IvParameterSpec(initial.getBytes("UTF-8"));//16 character
	  SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"),"AES");//16 character
	  Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
	  cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
	  byte[] encrype=cipher.doFinal(text.getBytes());
	  ijamboRihishe=Base64.encodeBase64String(encrype);
          }catch(Exception ex){System.out.println(ex);}
	  return ijamboRihishe;
	 }
	 return"Invalid text...";//default value
	}
  /**
   * Same steps and results as GuhishaAmagambo; main calls this one.
   */
  public static String GuhishaAmagambo2(String text,String key,String initial){
	  String ijamboRihishe="";//return cleared
	 if(text!=null&&!text.equals(""))
	 {
         try{IvParameterSpec iv;
	 iv = new IvParameterSpec(initial.getBytes("UTF-8"));//16 character
	  SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"),"AES");//16 character
	  Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
	  cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
	  byte[] encrype=cipher.doFinal(text.getBytes());
	  ijamboRihishe=Base64.encodeBase64String(encrype);
          }catch(Exception ex){System.out.println(ex);}
	  return ijamboRihishe;
	 }
	 return"Invalid text...";//default value
	}
/**
 * Reverses GuhishaAmagambo: Base64-decodes, decrypts with the same key and IV, and builds the
 * string in the default charset. A wrong key or IV, or a padding failure, is printed and gives "".
 * Null or empty input gives "Invalid text...".
 */
public static String GuhishuraAmagambo(String textTodecrypt,String key,String initial){
String original="";//return cleared
if(textTodecrypt!=null&&!textTodecrypt.equals(""))
	 {
         try{IvParameterSpec iv;
	 iv = new IvParameterSpec(initial.getBytes("UTF-8"));//16 character
	  SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"),"AES");//16 character
	  Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
	  cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
	  byte []decrype=cipher.doFinal(Base64.decodeBase64(textTodecrypt.getBytes()));
	  original=new String(decrype);
        }catch(Exception ex){System.out.println(ex);}
	return original;
	 }
	 return"Invalid text...";//default value
	}
 /**
  * Posts valuetosend under the variable name the lookup returned, without kohereza's header
  * wrapper and without gusukuraInteruro cleaning. A failed write is only printed, and the reply is
  * still read. When no server answers, the result is error followed by " NULL RESULT".
  */
 public static String  koherezaEmail(String TAG,String valuetosend,String ID_COMPANY_BRANCH)throws Exception{
		// getURL's failover reads and advances urlIndex, so the chain has to begin at the first
		// server.
		urlIndex=0;
                System.out.println("\n  "+TAG+" ID COMPANY  "+ID_COMPANY_BRANCH);
		GetUrl gu=getURL( urlIndex, TAG,ID_COMPANY_BRANCH);
		System.out.println("\n  "+TAG+" ID_COMPANY_BRANCH  "+gu);           
               String line2  = "NULL RESULT";
                 if(gu!=null)
                   { String val=gu.variable+"="+valuetosend;
		   System.out.println("  FLUSH ----- \n "+val );
                   try(DataOutputStream out = new DataOutputStream(gu.connection.getOutputStream())){
                   // writeBytes keeps only the low byte of each char, so form percent-encodes the
                   // value first and non-ASCII text reaches the server as UTF-8 escapes.
                   out.writeBytes(form(val));
                   out.flush();     }catch(Exception e)        {System.out.println("Unable to send email because:"+e);}
                   System.out.println(val+"\n pp pushed to " +gu.url);  
                   
                   // Reading the input stream is what completes the request. Lines are joined with
                   // no separator, so a multi-line XML reply comes back as one string, and an
                   // empty body leaves line2 null from the first readLine.
                   try(BufferedReader in = new BufferedReader(new InputStreamReader(gu.connection.getInputStream()))){
                   line2=in.readLine();String line;
                    while ((line = in.readLine()) != null)
                   {line2+=line;}  System.out.println(" server email resp "+line2);
            }catch(Exception e){
            System.out.println("Unable to receive data because:"+e);}}else{line2=error+" "+line2;}
		return line2;
		}

 /**
  * Proxy variant of koherezaEmail. proxyIp is passed on as given, and a null one makes each lookup
  * attempt throw, so the call ends with the error result.
  */
 public static String  koherezaEmail(String TAG,String valuetosend,String ID_COMPANY_BRANCH,int proxyPort,String proxyIp)throws Exception{
		urlIndex=0;
                System.out.println("\n  "+TAG+" ID COMPANY  "+ID_COMPANY_BRANCH);
               // KOZA UMUYOBOZI W'URUSOBE
                 GetUrl gu=getURL( urlIndex, TAG,ID_COMPANY_BRANCH,proxyPort,proxyIp);    
		System.out.println("\n  "+TAG+" ID_COMPANY_BRANCH  "+gu);           
               String line2  = "NULL RESULT";
                 if(gu!=null)
                   { String val=gu.variable+"="+valuetosend;
		   System.out.println("  FLUSH ----- \n "+val );
                   try(DataOutputStream out = new DataOutputStream(gu.connection.getOutputStream())){
                   out.writeBytes(form(val));
                   out.flush();     }catch(Exception e)        {System.out.println("Unable to send email because:"+e);}
                   System.out.println(val+"\n pp pushed to " +gu.url);  
                   
                   try(BufferedReader in = new BufferedReader(new InputStreamReader(gu.connection.getInputStream()))){
                   line2=in.readLine();String line;
                    while ((line = in.readLine()) != null)
                   {line2+=line;}  System.out.println(" server email resp "+line2);
            }catch(Exception e){
            System.out.println("Unable to receive data because:"+e);}}else{line2=error+" "+line2;}
		return line2;
		}

/**
 * Posts valuetosend to the endpoint found for TAG and dbname. Five tags send it as a plain
 * variable=value pair. Every other tag wraps it as variable=<request><header>, then the GetUrl's
 * ID_COMPANY_BRANCH, then the value, so the caller's value must carry the rest of the XML. The
 * pair is cleaned by gusukuraInteruro, which also removes any ; or ' inside the value, and is then
 * form-encoded. Send and receive failures are written through Ecommerce.write with the version,
 * tag and payload.
 */
public static String kohereza(String TAG,String dbname,String valuetosend)throws Exception{
		urlIndex=0;
                System.out.println("\n  "+TAG+" ID ZELIA COMPANY  "+valuetosend);
                   // KOZA UMUYOBOZI W'URUSOBE
		GetUrl gu=getURL( urlIndex, TAG,dbname);    
		System.out.println("gugu  "+gu);
               String line2  = "NULL RESULT";
                 if(gu!=null)
                   { String val;
                   if(TAG.equals("GET_MRC")||TAG.equals("GET_EMAIL_PENDING")||TAG.equals("INEZA_GET_PARTENER_ID")||TAG.equals("GET_UDL_ITEM_ONE")||TAG.equals("GET_HUMANOID_DATA"))
                   val=gusukuraInteruro(gu.variable+"="+valuetosend);
                   else
		   val=gusukuraInteruro(gu.variable+"=<request><header>"+gu.ID_COMPANY_BRANCH+valuetosend  );
                   System.out.println("  FLUSH ----- \n "+val );
                   try(DataOutputStream out = new DataOutputStream(gu.connection.getOutputStream())){
                   out.writeBytes(form(val));
                  out.flush();  
                   }catch(Exception e)  {
                   Ecommerce.write(getCercleVersion()+"\n"+TAG+"\n"+val+"\nUnable to send data because:"+e, "CERCLE", "TAG" + Ecommerce.getTime() + ".xml");
                   System.out.println("Unable to send data because:"+e);}
                   System.out.println(val+"\n pp pushed to " +gu.url);  
                   
                   try(BufferedReader in = new BufferedReader(new InputStreamReader(gu.connection.getInputStream()))){
                   // This runs even after a failed write. If getInputStream throws, line2 keeps
                   // "NULL RESULT" and the failure is logged separately.
                   line2=in.readLine();String line; 
                    while ((line = in.readLine()) != null)
                   {line2+=line;}  
                    }catch(Exception e){
                    Ecommerce.write(getCercleVersion()+"\n"+TAG+"\n"+val+"\nUnable to receive data because:"+e, "CERCLE", "TAG" + Ecommerce.getTime() + ".xml");
                    System.out.println("Unable to receive data because:"+e);}}else{line2=error+" "+line2;}
		
                    System.out.println("response "+line2);
		return line2;
		}
         
         /**
          * A non-null proxyIp routes both the lookup and the data connection through that proxy,
          * and a null one falls back to the direct getURL. The posting itself is done by send.
          */
         public static String kohereza(String TAG,String dbname,String valuetosend,int proxyPort,String proxyIp)throws Exception{
		urlIndex=0;
                System.out.println("\n  "+TAG+" ID ORWIN COMPANY  "+dbname);
                      // KOZA UMUYOBOZI W'URUSOBE
		GetUrl gu=null;  
                System.out.println(" proxyPort: "+proxyPort);
                System.out.println(" proxyIp: "+proxyIp);
                if(proxyIp!=null){
                    gu=getURL( urlIndex, TAG,dbname,proxyPort,proxyIp);
                }else{
                    gu=getURL( urlIndex, TAG,dbname);
                }
                System.out.println("gugu  "+gu);
                return send(gu,TAG,valuetosend);		
		}
         
            /**
             * Same posting steps as the three-argument kohereza, except that GET_HUMANOID_DATA is
             * not in the plain-pair list here, so on this path that tag gets the request header
             * wrapper.
             */
            private static String send(GetUrl gu,String TAG,String valuetosend) {
                String line2  = "NULL RESULT";
                 if(gu!=null)
                   { String val;
                   if(TAG.equals("GET_MRC")||TAG.equals("GET_EMAIL_PENDING")||TAG.equals("INEZA_GET_PARTENER_ID")||TAG.equals("GET_UDL_ITEM_ONE"))     						
                   val=gusukuraInteruro(gu.variable+"="+valuetosend);
                   else
		   val=gusukuraInteruro(gu.variable+"=<request><header>"+gu.ID_COMPANY_BRANCH+valuetosend  );
                   System.out.println("  FLUSH ----- \n "+val );
                   try(DataOutputStream out = new DataOutputStream(gu.connection.getOutputStream())){
                   out.writeBytes(form(val));
                  out.flush();  
                   }catch(Exception e){
                        Ecommerce.write(getCercleVersion()+"\n"+TAG+"\n"+val+"\nUnable to send data because:"+e, "CERCLE", "TAG" + Ecommerce.getTime() + ".xml");
                       System.out.println("Unable to send data because:"+e);
                   }
                   System.out.println(val+"\n pp pushed to " +gu.url);  
                   
                   try(BufferedReader in = new BufferedReader(new InputStreamReader(gu.connection.getInputStream()))){
                   line2=in.readLine();String line; 
                    while ((line = in.readLine()) != null)
                   {line2+=line;}  
                    }catch(Exception e){
                        Ecommerce.write(getCercleVersion()+"\n"+TAG+"\n"+val+"\nUnable to receive data because:"+e, "CERCLE", "TAG" + Ecommerce.getTime() + ".xml");
                       System.out.println("Unable to receive data because:"+e);}
                    }else{line2=error+" "+line2;}
		return line2;           
            }
         
           /**
            * Builds a message naming the server at index, which must lie within lesServeur, and
            * shows it in a modal OK/Cancel dialog that blocks the caller until it is dismissed.
            * The button pressed is not read.
            */
           static void showURLError(int index,String error)
       {String msg="Unable to communicate with cloud(Cercle) \n "+(index)+"   "+lesServeur[index]+" \n servers because"+error+"\n\nCONTACT NIMBUS TEAM";
        JOptionPane.showConfirmDialog(null, msg, " FAIL TO REACH NIMBUS CLOUD SERVICE", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);}
         
           /**
            * Returns the text between the first <tag> and the next </tag>, found with
            * String.split, so tag is read as a regular expression. Example: tag "A" on
            * "<x><A>5</A></x>" splits into "<x>" and "5</A></x>", and "5" is returned. A missing
            * opening tag gives "", a missing closing tag returns the rest of the data, and null
            * data gives "NULL XML DATA". If the data is just "<A></A>", split leaves no parts, the
            * index throws, and "ERROR " plus the exception is returned.
            */
           public static String getTagValue(String tag,String xmlData)
    { if(xmlData!=null)
        { try{String[] splitStart=( xmlData).split("<"+tag+">");
         if(splitStart.length==0)return "";
         if(splitStart.length==1)return "";
          String []splitEnd=splitStart[1].split("</"+tag+">");
          return splitEnd[0];
        }catch(Throwable ex){System.err.println(ex+" : ");return "ERROR "+ex;}
        }else{return "NULL XML DATA";}
     }
           /**
            * Parses the tag text as a double. Any parse failure returns -1, including "", "NULL
            * XML DATA" and the "ERROR" text from getTagValue, so a real value of -1 looks the same
            * as a failure.
            */
           public static double getTagValueDouble(String tag,String xmlData)
    {   try{return Double.parseDouble(getTagValue(tag,xmlData));}catch(Throwable ex){System.err.println(ex+" : ");return -1;}
     }
   
   
  /**
   * Long version of the same lookup; text such as "5.0" does not parse as a long and gives -1.
   */
  public static long getTagValueLong(String tag,String xmlData)
    {   try{return Long.parseLong(getTagValue(tag,xmlData));}catch(Throwable ex){System.err.println(ex+" : ");return -1;}
   }
   /**
    * Integer version; a failure prints the tag name with the exception and returns -1.
    */
   public static int getTagValueInteger(String tag,String xmlData)
    {   try{return Integer.parseInt(getTagValue(tag,xmlData));}catch(Throwable ex){System.err.println(ex+" : "+tag);return -1;}
     }
   
    /**
     * First hop of every send. Posts a lookup carrying TAG, and ID_COMPANY as DBNAME, to
     * lesServeur[index], joins the reply lines and hands them to GetUrl. It then opens a POST
     * connection to the URL that GetUrl yields, with 60-second connect and read timeouts, leaving
     * the body for the caller to write. An index past the end of the array returns null.
     */
    public static GetUrl getURL(int index,String TAG,String ID_COMPANY)
      {
	  try
	  {String URLresponseServer="";
           if(!URLresponseServer.equals(""))return null;
             if(index>=lesServeur.length)return null;
             String url=lesServeur[index];
             System.out.println(index+"START...START...START...START...START...  "+url);index++;
	      HttpURLConnection connection=(HttpURLConnection) new URL(url).openConnection();
              connection.setRequestMethod("POST");
              connection.setConnectTimeout(60000);// milliseconds
              connection.setReadTimeout(60000);// milliseconds
	      connection.setDoOutput(true);
              connection.setDoInput(true);
	      try(DataOutputStream out = new DataOutputStream(connection.getOutputStream())){
               String lookupRequest="    <request>  <header> <TAG>"+TAG+"</TAG>     <DBNAME>"+ID_COMPANY+"</DBNAME> </header> </request> ";
               out.writeBytes(form("DATA="+lookupRequest));
               out.flush();}
              String line="";
	     // Reading the reply is what sends the lookup POST. A status of 400 or above makes
	     // getInputStream throw, which reaches the Throwable handler and moves on to the next
	     // server.
	     try(BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream())))
              {
              while ((line = in.readLine()) != null)
                {URLresponseServer+= line; }
               }System.out.println("response :"+URLresponseServer);
           // If the reply cannot be turned into a usable URL, the exception thrown here or in
           // openConnection also counts as a server failure.
           GetUrl geto=new GetUrl(URLresponseServer,ID_COMPANY);
           HttpURLConnection connRespo=(HttpURLConnection) new URL(geto.url).openConnection();
          // Only these four tags get three extra request headers on the data connection; the proxy
          // variant of getURL sets none.
          if( TAG.equals("GET_TRANSACTION_LAST_STORE") || TAG.equals("PUSH_TRANSACTION_STORE_NEW") ||  TAG.equals("INSERT_STOCK_STORE_NEW")   || TAG.equals("PUSH_CHECKSUM_ZDREPORT"))
          {connRespo.setRequestProperty("Content-Type", "SDJUNSHDSD");
	    connRespo.setRequestProperty("user", "root");
	    connRespo.setRequestProperty("password", "YOUR_PASSWORD");}
	   connRespo.setRequestMethod("POST");
           connRespo.setConnectTimeout(60000);// milliseconds
           connRespo.setReadTimeout(60000);// milliseconds
           connRespo.setDoOutput(true);
           connRespo.setDoInput(true);
            geto.setConnection(connRespo);
            return geto;
           }catch(SocketTimeoutException ee)  
           {System.out.println(ee);
               // SocketTimeoutException is caught before the general handler, so a timeout gets
               // its own message and its own log file name.
               error="CERCLE TIMEOUT WHILE COMMUNICATING NIMBUS SERVERS";
               Ecommerce.write(getCercleVersion()+" "+TAG+"NIMBUS CLOUD SERVER ERROR ON "+lesServeur[urlIndex]+"\n"+error+"\n"+ee, "CERCLE", TAG+"_GET_URL_TIMEOUT_"+Ecommerce.getTime()+".txt");
               // Failover is driven by the shared urlIndex rather than by the index argument. The
               // log names lesServeur[urlIndex], then urlIndex moves on and switchServer retries
               // there. Each failure goes one server further, until the list ends and null is
               // returned.
               urlIndex++;if(urlIndex<lesServeur.length){return switchServer(urlIndex,error,TAG,ID_COMPANY);}
               else return null;
           }
	  catch(Throwable ex)  
           {System.out.println(ex);
                    error="ERROR WHILE COMMUNICATING NIMBUS SERVERS";
                    Ecommerce.write(getCercleVersion()+" "+TAG+"NIMBUS CLOUD SERVER ERROR ON "+lesServeur[urlIndex]+"\n"+error+"\n"+ex, "CERCLE", TAG+"_GET_URL_THROWABLE_"+Ecommerce.getTime()+".txt");
                    urlIndex++;if(urlIndex<lesServeur.length){return switchServer(urlIndex,error,TAG,ID_COMPANY);}
					else return null;
	   }
     }
  /**
   * Same two-hop lookup as the other getURL, but both connections go through an HTTP proxy at
   * proxyIp:proxyPort. Failover calls this method again directly, and no extra headers are set. A
   * null proxyIp, or a port outside 0 to 65535, makes InetSocketAddress throw, which is handled
   * like a server failure.
   */
  public static GetUrl getURL(int index,String TAG,String ID_COMPANY,int proxyPort,String proxyIp)
    {    int timeOutMillis = 60000; // milliseconds (1 minute)
        int readTimeOutMillis = 60000; // milliseconds (1 minute)
        
	  try
	  {String URLresponseServer="";
           if(!URLresponseServer.equals(""))return null;
             if(index>=lesServeur.length)return null;
             String url=lesServeur[index];
             System.out.println(index+"START...START...START...START...START...  "+url);
             System.out.println("http.proxyHost"+proxyIp);
             System.out.println("http.proxyPort"+proxyPort);
             index++;
              // given to each connection, so HTTPS goes through it too and other calls don't
              Proxy proxy=new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIp, proxyPort));
	      HttpURLConnection connection=(HttpURLConnection) new URL(url).openConnection(proxy);
              connection.setRequestMethod("POST"); 
             connection.setConnectTimeout(timeOutMillis);// milliseconds
             connection.setReadTimeout(readTimeOutMillis);// milliseconds
	      connection.setDoOutput(true);
              connection.setDoInput(true);
	      try(DataOutputStream out = new DataOutputStream(connection.getOutputStream())){
               String lookupRequest="    <request>  <header> <TAG>"+TAG+"</TAG>     <DBNAME>"+ID_COMPANY+"</DBNAME> </header> </request> ";
               out.writeBytes(form("DATA="+lookupRequest));
               out.flush();}
              String line="";
	     try(BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream())))
              {
              while ((line = in.readLine()) != null)
                {URLresponseServer+= line; }
               }System.out.println("response :"+URLresponseServer);
           GetUrl geto=new GetUrl(URLresponseServer,ID_COMPANY);
           HttpURLConnection connRespo=(HttpURLConnection) new URL(geto.url).openConnection(proxy);
	   connRespo.setRequestMethod("POST"); 
           connRespo.setConnectTimeout(timeOutMillis);// milliseconds
           connRespo.setReadTimeout(readTimeOutMillis);// milliseconds
           connRespo.setDoOutput(true);
           connRespo.setDoInput(true);
           geto.setConnection(connRespo);
           return geto;
           }catch(SocketTimeoutException ee)  
           {System.out.println(ee);
               error="CERCLE TIMEOUT WHILE COMMUNICATING NIMBUS SERVERS";
               Ecommerce.write(getCercleVersion()+" "+TAG+" NIMBUS CLOUD SERVER ERROR ON "+lesServeur[urlIndex]+"\n"+error+"\n"+ee, "CERCLE", TAG+"_GET_URL_TIMEOUT_"+Ecommerce.getTime()+".txt");
               urlIndex++;if(urlIndex<lesServeur.length){ return getURL( urlIndex, TAG, ID_COMPANY, proxyPort, proxyIp); }
               else return null;
           }
	  catch(Throwable ex)  
           {System.out.println(ex);
                    error="ERROR WHILE COMMUNICATING NIMBUS SERVERS";
                    Ecommerce.write(getCercleVersion()+" "+TAG+" NIMBUS CLOUD SERVER ERROR ON "+lesServeur[urlIndex]+"\n"+error+"\n"+ex, "CERCLE", TAG+"_GET_URL_THROWABLE_"+Ecommerce.getTime()+".txt");
                    urlIndex++;if(urlIndex<lesServeur.length){ return getURL( urlIndex, TAG, ID_COMPANY, proxyPort, proxyIp); }
					else return null;
	   }
     }
     /**
      * Retry step used by the direct getURL's failure handlers: it calls getURL for the given
      * index. A further failure sends that call's handlers back here with the next index.
      */
     public static  GetUrl switchServer(int index,String error,String TAG,String ID_COMPANY)
     {  
        int response=0;
        System.out.println(" "+response);
        if(response==0)return getURL(index,TAG,ID_COMPANY);
      return null;
     }
   /** The form post: the variable's name, then its value URL-encoded in UTF-8. */
   static String form(String val)
    {int equals=val.indexOf('=');
     return val.substring(0,equals+1)+URLEncoder.encode(val.substring(equals+1),StandardCharsets.UTF_8);}
   /**
    * Put at the start of every failure log written through Ecommerce.write.
    */
   public static String getCercleVersion()
    {return "Circle Version: 3.0.3"; }
   /**
    * Gives a two-decimal amount without thousands separators, rounded by setVirgule. Example:
    * 1234.567 becomes 1234.572, is cut to "1,234.57", and loses the comma to give "1234.57".
    */
   public static String setSansVirgule(double frw)
  {   String str=setVirgule(frw,1,0.005);
      return str.replaceAll(",","");
  }
 /**
  * Formats frw with two decimals and comma thousands grouping. When arr is exactly 0.005, 0.005 is
  * added away from zero, so cutting to two decimals rounds to nearest. Example: -3.456 becomes
  * -3.461, splits into "-3" and "461…", keeps "46" and returns "-3.46". Other arr values just
  * truncate. NEG of -1 puts a minus in front of a positive result.
  */
 public static  String setVirgule(double frw,final int NEG,final double arr)
  { if(arr==0.005){frw+=(frw<0?-0.005:0.005);}  
    // new BigDecimal(double) gives the exact binary value, often a long run of digits, which is
    // why only the first two decimals are kept.
    BigDecimal big=new BigDecimal(frw);  
      String getBigString=big.toString();
      // The dot is swapped for ';' because split takes a regex, and there a bare '.' would match
      // every character.
      getBigString=getBigString.replace('.', ';');
     String sp[]=getBigString.split(";");
     String decimal="";
     if(sp.length>1){decimal=sp[1];}
     // A whole number such as 3.0 prints as "3" with no decimal part and gets ".00", while a
     // single digit such as the "5" of 2.5 is padded to ".50".
     if(decimal.equals("")||((decimal.length()==1)&&(decimal.equals("0"))))
       { decimal=".00";
       } 
     else if((decimal.length()==1)&&(!decimal.equals("0")))
       { decimal="."+decimal+"0";
       }
     else{decimal="."+decimal.substring(0,2);}
     String toret=setVirgule(sp[0])+decimal;
    // The test sees frw after the shift, so with arr 0.005 an input of 0 becomes 0.005 and, with
    // NEG -1, prints as "-0.00".
    if(NEG==-1&&frw>0){toret="-"+toret;}		
    return toret;
}
 /**
  * Inserts a comma every three digits from the right by walking the string backwards and then
  * reversing it: "1234567" is built as "765,432,1" and reversed to "1,234,567". A leading minus is
  * set aside and put back, so it is not counted as a digit.
  */
 public static  String setVirgule(String frw)
  { if(frw.startsWith("-")){return "-"+setVirgule(frw.substring(1));}
    String setString="";int k=0;
  for(int i=frw.length()-1;i>=0;i--)
  {k++;if((k-1)%3==0&&(k-1)!=0){setString+=",";}setString+=frw.charAt(i);}
  return inverse(setString);
 }
 /**
  * Returns frw reversed character by character.
  */
 static String inverse(String frw){String l="";for(int i=frw.length()-1;i>=0;i--){l+=frw.charAt(i);}return l;}
  /**
   * Same rounding and two-decimal cut as setVirgule(double), but without grouping, and parsed back
   * to a double. Example: 1234.567 gives 1234.57, and NEG of -1 turns a positive result negative.
   * The double drops trailing zeros, so 3.0 returns 3.0 rather than 3.00.
   */
  public static double arrondir(double frw,final int NEG,final double arr)
  { if(arr==0.005){frw+=(frw<0?-0.005:0.005);}  
    BigDecimal big=new BigDecimal(frw);  
      String getBigString=big.toString();
      getBigString=getBigString.replace('.', ';');
     String sp[]=getBigString.split(";");
     String decimal="";
     if(sp.length>1){decimal=sp[1];}
     if(decimal.equals("")||((decimal.length()==1)&&(decimal.equals("0"))))
       { decimal=".00";
       } 
     else if((decimal.length()==1)&&(!decimal.equals("0")))
       { decimal="."+decimal+"0";
       }
     else{decimal="."+decimal.substring(0,2);}
     String toret=sp[0]+decimal;
    if(NEG==-1&&frw>0){toret="-"+toret;}		
    return Double.parseDouble(toret);
}
   /**
    * Encrypts a sample credential line with GuhishaAmagambo2 and prints the Base64 text. The key
    * and IV strings must encode to byte lengths that AES in CBC mode accepts.
    */
   public static void main(String[]args){
   
     try {
         String line="user=app;password=YOUR_PASSWORD";
         System.out.println(GuhishaAmagambo2( line,"YOUR_16BYTE_KEY_","ABCDEFGHIJKLMNOP"));
     } catch (Exception ex) {
         Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
     }
    }

}
