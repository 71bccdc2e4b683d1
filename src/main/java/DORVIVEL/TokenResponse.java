package DORVIVEL;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TokenResponse {
    
    public boolean success;
    public String expires_at;
    public String access_token;
    public String refresh_token;
    /**
     * Stays true until isValid() recomputes it.
     */
    public boolean valid=true;

    public boolean getSuccess() {
        return success;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setExpires_at(String expires_at) {
        this.expires_at = expires_at;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
    
    /**
     * Expects expires_at like yyyy-MM-ddTHH:mm:ssZ and rewrites the field in place. Once the T and
     * Z are stripped, the time is parsed as UTC, which the Z stands for. Whole hours are
     * truncated: 3599 s left gives 0 and counts as invalid, while 5400 s gives 1 and counts as
     * valid. A null expires_at is not caught.
     */
    public boolean isValid(){
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now;
        Date exp;
        try {
            expires_at=expires_at.replace("T", " ");
            expires_at=expires_at.replace("Z", "");
            now=new Date();
            exp=formatter.parse(expires_at);
            int hrsRem=(int)((exp.getTime() -now.getTime())/1000)/3600;
            valid=(hrsRem>=1);
          
        } catch (ParseException ex) {
            System.out.println("parse failed " +ex);
            valid=false;
        }
        
        System.out.println("token valid "+valid);
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
    
    @Override
    public String toString() {
        return "TokenResponse{" +"success=" + success + '}';
    }
    
}
