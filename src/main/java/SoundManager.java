import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
  | Sound manager.
  | Plays MIDI or WAV sound files.
  |
  | Uses a single channel of sound data.
  */
public class SoundManager
{
    /**
     * Indexed by the type value, so only KSTMIDI and KSTWAV are valid types.
     */
    static private final String[] KMIMETypes={"audio/midi","audio/x-wav"};

    //
    // default playlist constants
    //
    static public final int KDefVolume=100;
    static public final byte KSTMIDI=0;//type
    static public final byte KSTWAV =1;//type
    static public final byte KSfxFlgPlayIn2ndChannel    =0x01;
    static public final byte KSfxFlgPlayIn3rdChannel    =0x02;
    static public final byte KSfxFlgResumeAfterInterrupt=0x04;

    private static final int iChannelCnt=1;
    private boolean iIsSoundOn = true;
    private boolean iIsInitialized;//it is == true after a playlist was assigned
    private int[] iVolume;
    private Player[] iPlayer;
    private int[] iLastPlayed;//idx of last played sound from sound list, -1 for none
    private byte[] iSfxFlagList;//list of channel flags for each sfx, values: 0, or sum of: KSfxFlgPlayIn2ndChannel, KSfxFlgPlayIn3rdChannel (must not), KSfxFlgResumeAfterInterrupt
    private byte[] iSfxTypeList;//list of sfx types, values: KSTMIDI, KSTWAV
    private String[] iSfxNameList;//list of sfx resource names

    /** Initializes new instance
    @param aChannelCnt requested channel count (ignored, one channel is used)
    */
    public SoundManager(int aChannelCnt){
      // aChannelCnt is not used. There is always one channel, index 0.
      iVolume=new int[iChannelCnt];
      iPlayer=new Player[iChannelCnt];
      iLastPlayed=new int[iChannelCnt];
      int i=iChannelCnt;
      while(i!=0){
        --i;
        iVolume[i]=KDefVolume;
        iLastPlayed[i]=-1;
      }
    }

    private Player InitializePlayer(Player aPlayer,String aFileName,int aType)
    {
      try
      {
        aPlayer = Manager.createPlayer(getClass().getResourceAsStream(aFileName), KMIMETypes[aType]);
        aPlayer.realize();
        return aPlayer;
      }
      catch (Throwable tex)
      {
        // If createPlayer failed, aPlayer is still the passed-in value, which Play has already set
        // to null through Stop.
        if(aPlayer!=null) aPlayer.close();
        return null;
      }
    }

    private boolean InitializeSfx(int aSfxId, String aFileName,int aType)
    {
      // Only the name and type are recorded. The player is created on Play.
      iSfxNameList[aSfxId]=aFileName;
      iSfxTypeList[aSfxId]=(byte)aType;
      return true;
    }

    private void ReleaseSfx(int aSfxId)
    {
      for(byte chCnt=0;chCnt<1;chCnt++)//support only for the first channel
        if(iLastPlayed[chCnt]==aSfxId)
        {
          iLastPlayed[chCnt]=-1;//currently played is going to be released
          // Stop also closes the player, so the next Play recreates it.
          Stop(chCnt);
        }
    }

    /** Releases everything (all created resources)
    */
    public void Release(){
      if(iIsInitialized){
        for(int i=0;i<iSfxFlagList.length;i++)
          ReleaseSfx(i);
        iSfxFlagList=null;
      }
      iIsInitialized=false;
    }

    /** Releases any previously created player list and assigns new list
    @param aFileNames list of sound resources
    @param aTypes list of sound types
    @param aFlags list of sound channel flags
    @return success flag
    */
    public boolean LoadPlayList(String[] aFileNames, byte[] aTypes, byte[] aFlags){
      Release();
      // The arrays are kept by reference, so ChangeSfxInPlayList writes into the caller's arrays.
      // All three are indexed by sfx id, and Release walks the length of the flag array.
      iSfxFlagList=aFlags;
      iSfxNameList=aFileNames;
      iSfxTypeList=aTypes;
      iIsInitialized=true;
      return true;
    }

    /** Changes one sound attributes in the current playlist
    @param aSfxId the sound index to be changed
    @param aFileName the name of the sound to replace actual one
    @param aType the type of the sound to replace actual one
    @param aFlags the flags of the sound to replace actual one
    @return success flag
    */
    public boolean ChangeSfxInPlayList(int aSfxId, String aFileName, byte aType, byte aFlags){
      if(!iIsInitialized) return false;
      ReleaseSfx(aSfxId);//where also stoped
      iSfxFlagList[aSfxId]=aFlags;
      return InitializeSfx(aSfxId,aFileName,aType);
    }

    /** Plays a sound from the list
    @param aSfxId the index of the sound
    @param aRepeat the number of repeatition (1 for just first playing,-1 for inifnitelly)
    @return success flag (if option to play sound is disabled by application,
    or it is turned off using SetSoundOn, true is returned too)
    */
    public boolean Play(int aSfxId,int aRepeat){
      // Returns true when X.game.music is false, when sound is off, with no playlist, or at volume
      // 0. Only a failed load or start reports false.
      if(!X.game.music) return true;
      if(!iIsSoundOn || !iIsInitialized) return true;
      int[] chArray=new int[1];
      int chCnt=0;
      for(byte idx=0;idx<1;idx++,chCnt++)
        chArray[idx]=idx;
      for(int ix=0;ix<chCnt;ix++){
        int i=chArray[ix];
        if(iVolume[i]==0) return true;
        if(iLastPlayed[i]!=aSfxId){
          // A different sound needs a new player, and the old one is closed first.
          Stop(i);
          iPlayer[i]=InitializePlayer(iPlayer[i],iSfxNameList[aSfxId],iSfxTypeList[aSfxId]);
        }else{
          try{
            // Replaying the same sound reuses its player, stopped and with its media time reset.
            // Errors here are ignored.
            iPlayer[i].stop();
            iPlayer[i].setMediaTime(-1L);
          }catch(Throwable tex){ }
        }
        if(iPlayer[i]==null) return false;
        // This call is outside the try, and MMAPI rejects 0 here, so aRepeat must be -1 or
        // positive.
        iPlayer[i].setLoopCount(aRepeat);

        try{
          // The player is prefetched first so the volume is set before start.
          iPlayer[i].prefetch();
          VolumeControl volCtrl=(VolumeControl)iPlayer[i].getControl("VolumeControl");
          if(volCtrl!=null) volCtrl.setLevel(iVolume[i]);
          iPlayer[i].start();
        }
        catch (Throwable tex)
        {
          // Clearing this makes the next Play build a fresh player.
          iLastPlayed[i]=-1;
          return false;
        }
        iLastPlayed[i]=aSfxId;
      }
      return true;
    }

    ///Stops all playing sounds
    public void Stop(){
      for(byte i=0;i<iChannelCnt;i++)
        Stop(i);
    }

    ///Stops one playing channel
    public void Stop(int aChannelId){
      if(iPlayer[aChannelId]!=null){
        try{
          int state=iPlayer[aChannelId].getState();
          // Only prefetched or started players are stopped. The player is then closed and dropped
          // either way.
          if(state==Player.PREFETCHED || state==Player.STARTED)
            iPlayer[aChannelId].stop();
        }catch(Throwable tex){}

        iPlayer[aChannelId].close();
        iPlayer[aChannelId]=null;
        iLastPlayed[aChannelId]=-1;
      }
    }

    ///Sets sound to be playable or not
    public void SetSoundOn(boolean aOn){
      iIsSoundOn=aOn;
      if(!aOn) Stop();
    }

    /**
    @return true if sound is turned on, false otherwise
    */
    public boolean IsSoundOn(){
      return iIsSoundOn;
    }

    /** Sets channel volume
    @param aChannelId channel index (0..iChannelCnt)
    @param aLevel new volume in interval (0..100)
    */
    public void SetVolume(int aChannelId, int aLevel){
      // 150 becomes 100 and -5 becomes 0.
      if(aLevel<0) aLevel=0;
      else if(aLevel>100) aLevel=100;
      iVolume[aChannelId]=aLevel;
      Player player=iPlayer[aChannelId];
      // Only a started player changes now; otherwise the stored level is used at the next Play. A
      // level of 0 stops the channel instead.
      if(player!=null && player.getState()==Player.STARTED){
        if(aLevel!=0){
          VolumeControl volCtrl=(VolumeControl)player.getControl("VolumeControl");
          if(volCtrl!=null) volCtrl.setLevel(iVolume[aChannelId]);
        }else
          Stop(aChannelId);
      }
    }

    ///Returns the volume of channel
    public int GetVolume(int aChannel){
      return iVolume[aChannel];
    }
};
