/*
 * Keeps up to 500 square particles in parallel static arrays indexed by slot, with particleActive
 * marking the live slots. createParticle fills slots round-robin, and updateParticles moves each
 * live particle until it reaches its floor, retiring it when its life runs out. paintParticles
 * draws the live particles as filled squares, and initParticles also fills the six-entry color
 * palette.
 */
import javax.microedition.lcdui.Graphics;

public class Particles
{
  public static final int MAX_PARTICLES = 500;
  public static final int PARTICLE_TYPE_NORMAL_LIFE = 10;
  public static final int PARTICLE_TYPE_ALIEN_PIECES_LIFE = 350;

  private static boolean[] particleActive = new boolean[MAX_PARTICLES]; // true if particle is active

  private static int[] partX = new int[MAX_PARTICLES];  // X-coord of particle
  private static int[] partY = new int[MAX_PARTICLES];  // Y-coord of particle

  /**
   * Floor line: once y reaches or passes it, the particle stops moving and is held on it.
   */
  private static int[] partY2 = new int[MAX_PARTICLES];  // bot Y-coord of particle ( limit )

  private static int[] partVelX = new int[MAX_PARTICLES];  // X-velocity of particle
  private static int[] partVelY = new int[MAX_PARTICLES];  // Y-velocity of particle

  private static int[] partAccX = new int[MAX_PARTICLES];  // X-acceleration of particle
  private static int[] partAccY = new int[MAX_PARTICLES];  // Y-acceleration of particle

  private static int[] partCol = new int[MAX_PARTICLES];  // Color of particle

  private static int[] partSize = new int[MAX_PARTICLES];  // Size of particle

  private static int[] partLife = new int[MAX_PARTICLES];  // Lifetime of particle

  private static int[] partFrame = new int[MAX_PARTICLES]; // animation frame

  public static int[] color = new int[6];


  /**
   * Next slot to try; it wraps to 0 after MAX_PARTICLES-1.
   */
  private static int particleMainCounter = 0;
  private static int partSize2 = 0;

  ///////////////////////////////////////////////////////////
  // initParticles
  // Initialize particle array
  ///////////////////////////////////////////////////////////
  static final void initParticles()
  {
    // A fresh array clears every slot and the counter is reset; resetParticles clears the flags
    // but leaves the counter alone.
    particleActive = new boolean[MAX_PARTICLES];
    particleMainCounter = 0;
    color = new int[]{0xD22202,0xFFDF00,0x4AD202,0x02B1D2,0xD202B1,0x4844F9};
  }

  ///////////////////////////////////////////////////////////
  // createParticle
  // Creates a new particle
  ///////////////////////////////////////////////////////////
  static final void createParticle(int X, int Y,int Y2,int VelX, int VelY, int AccX,int AccY, int Size,int Col)
  {
    // particleMainCounter cycles through the slots;
    // a slot that is still active is skipped
    if(!particleActive[particleMainCounter])
    {
      particleActive[particleMainCounter] = true;
      partX[particleMainCounter] = X;
      partY[particleMainCounter] = Y;
      partY2[particleMainCounter] = Y2;
      partVelX[particleMainCounter] = VelX;
      partVelY[particleMainCounter] = VelY;
      partAccX[particleMainCounter] = AccX;
      partAccY[particleMainCounter] = AccY;
      partSize[particleMainCounter] = Size;
      partCol[particleMainCounter] = Col;
      partFrame[particleMainCounter] = 0;
      // Life is always PARTICLE_TYPE_NORMAL_LIFE here, whatever kind of particle the caller means.
      partLife[particleMainCounter] = PARTICLE_TYPE_NORMAL_LIFE;
    }
    // The counter advances even when the slot was busy, so a request that lands on an active slot
    // is dropped rather than placed elsewhere.
    particleMainCounter++;
    if(particleMainCounter>=MAX_PARTICLES)
      particleMainCounter=0;
  }

  ///////////////////////////////////////////////////////////
  // updateParticles
  ///////////////////////////////////////////////////////////
  static final void updateParticles()
  {
    for(int i=0;i<MAX_PARTICLES;i++)
    {
      if(particleActive[i])
      {
        // A particle created with life 10 moves on 10 passes and is cleared on the 11th, once life
        // has reached 0.
        if(partLife[i]<=0)
        {
          particleActive[i] = false;
          continue;
        }
        partLife[i]--;

        if (partY[i]<partY2[i])
        {
          // Position moves by the old velocity before acceleration is added, so velocity 2 with
          // acceleration 1 moves y by 2, then 3, then 4.
          partX[i] += partVelX[i];
          partY[i] += partVelY[i];
          partVelX[i] += partAccX[i];
          partVelY[i] += partAccY[i];
        }
        else partY[i]=partY2[i];
      }
    }
  }

  ///////////////////////////////////////////////////////////
  // resetParticles
  // Reset particle array
  ///////////////////////////////////////////////////////////
  static final void resetParticles()
  {
    for(int i=0;i<MAX_PARTICLES;i++)
      particleActive[i] = false;
  }

  ///////////////////////////////////////////////////////////
  // paintParticles
  // Draw particle array
  ///////////////////////////////////////////////////////////
  static final void paintParticles(Graphics g)
  {
    for(int i = 0;i< MAX_PARTICLES;i++)
    {
      if(particleActive[i])
      {
        // Half the size centers the square on the particle: size 5 gives 2, so the square spans
        // x-2 to x+2.
        partSize2 = partSize[i] >> 1;
        g.setColor( partCol[i] );
        g.fillRect(  partX[i] - partSize2 ,partY[i] - partSize2 ,partSize[i] ,partSize[i] );
      }
    }
  }
}
