public class TrickTable 
{
	/**
	 * Points per trick index; the first three slots score nothing, so the list lines up with
	 * trickFrames, trickSpecial and trickNames.
	 */
	public final static int trickPoints[]= new int[]{ 0,0,0 //air

			,10,//TIC TAC
		     	 15,// ONE FOOT
	     	 	 10,// 180
	     	 	 10,// 180 backside
	     	 	 25,// 360
	     	 	 25,// 360 backside

	     	 	 30,// 540

	     	 	 50,// 720
	     	 	 75,// 900
	     	 	 15,// boardslide
	     	 	 15,// backslide
	     	 	 15,// 50-50
	     	 	 15,// salad
		     	 20,// nose grind
		      	 20,// nose blunt
		     	 25,// blazing
		     	 10,// kickflip
		     	 25,// double
		     	 70, // triple
		     	 10,// heelflip
		         25, // double
		     	 70,   // triple
		    	 5,// pop shove
			     10,// 360 
			     15,// 540
			     20,// 720 shove
			     10,// h d flip
			     10,// high jump
			      50,// teleport
			     50,// dead air
			      75  // naked air
	      };
	/**
	 * Every trick table must have this many entries, since they are indexed together.
	 */
	public final static int trickCount = trickPoints.length;
	
	/**
	 * Animation frame count per trick, in the same index order as trickPoints.
	 */
	public static final int trickFrames[]= 
     	{
		 1,//air
		 1,
		 7,// Больно
		 12,// TIC TAC
		 8,// ONE FOOT
		 4,// 180
		 4,// 180 backside
		 8,// 360
		 8,// 360 backside
		 12,// 540
		 16,// 720
		 20,// 900
		 7,// boardslide
		 7,// backslide
		 5,// 50-50
		 5,// salad
		 7,// nose grind
		 7,// nose blunt
		 8,// blazing
		 8,// kickflip
		 12,// double
		 16, // triple
		 8,// heelflip
		 12, // double
		 16,   // triple
	     4,// pop shove
		 8, // 360 shove
		 12, // 540 shove
		 16,// 720 shove
		 8,// h d flip
		 1,// high jump
		 9, // teleport
		 9,// dead air
		 9// naked air
    	}; 

	/**
	 * Marks which tricks count as special, in the same index order as trickPoints.
	 */
	public static final boolean trickSpecial[] = 
	{
		false,//air
		false,
		false,// Больно
			false,//TIC TAC
	     	 false,// ONE FOOT
    		 false,// 180
     	 	 false,// 180 backside
     		 false,// 360
	     	 false,// 360 backside
	     	 false,// 540
	     	 false,// 720
	     	 true,// 900
	     	 false,// boardslide
	     	 false,// backslide
	     	 false,// 50-50
	     	 false,// salad
	     	 false,// nose grind
	     	 false,// nose blunt
		 true,// blazing
	     	 false,// kickflip
	     	 false,// double
	     	 true, // triple 
	     	 false,// heelflip
	     	 false, // double  
	     	 true,   // triple  
	     	false,//pop shove
		false, // 360 shove
		true, // 540 shove
		true,// 720 shove
		false,// h d flip 
		false,// high jump
		false,// teleport
		false,// dead air
		true// naked air
	     	};

    /**
     * Popup text per trick; null means no text. The "+N" suffix must match the points in
     * trickPoints by hand, e.g. Triple Flip shows +70 and scores 70.
     */
    public static final String[] trickNames =
		{
		null,//air

		null,
		"Больно!",
		"Tic-Tac!+10",
		"Walk the Dog!+15",
		"180 Spin!+10",
		"Backside 180!+10",
		"360 Spin!+25",
		"Backside 360!+25",
		"540 Spin!+30",
		"720 Spin!+50",
		"900 Spin!+75",
		"Boardslide!+15",
		"Backslide!+15",
		"Crooked 50!+15",
		"Salad Grind!+15",
		"Nose Grind!+20",
		"Nose Blunt!+20",
		"Blazing Grind!+25",
		"Kickflip!+10",
		"Double Flip!+25",
		"Triple Flip!+70",
		"Heelflip!+10",
		"Double Heel!+25",
		"Triple Heel!+70",
		"Pop Shove-It!+5",
		"360 Shove-It!+10",
		"540 Shove-It!+15",
		"720 Shove-It!+20",
		"Impossible!+10",
		"High Jump!+10",
		"Teleport!+50",
		"Dead Air!+50",
		"Naked Air!+75"
		};

	/**
	 * One row per level: the track width, the wall height and the track color (RGB).
	 */
	public static final int presets[][]=
	{
		{120,260,0xC3A9A8
		},
		{90,180,0xA6A7AA
		}
	};

	/**
	 * Level 1's profile points: the lateral offset of each from the left edge. Ascending values,
	 * five entries, matching profileHeights index by index.
	 */
	public static final int profileOffsets[] = 
	{
		0,
		3,
		11,
		35,
		40
	};

	/**
	 * The height of each profile point. Descending values with the same length as profileOffsets;
	 * the last two are zero.
	 */
	public static final int profileHeights[] = 
	{
		180,
		100,
		40,
		0,
		0 
	};
	/**
	 * Rows are ordered by the second value, which grows from 0 to 1510; the third and fourth give
	 * a left and right bound, the third never above the fourth. Each row has six ints, one more
	 * than the layout comment names.
	 */
	public static final int [][] obstacleTable={
	//obstacles={{type,pos,dangx,donex,param},{...}...}
	{16,0,0,0,0,0},
	// rail 0 
	{4,18,-10,10,1,60}, // 10+5  | 15
	{4,22,-50,-30,1,60},// 25+5  | 30
	{4,22,30,50,1,60},  // 25+5+20   | 50
	// container 1* 
	{1,27,-60,-20,6,100},// 35+5   | 40   
	{1,27,20,60,6,100}, // 35+5+20     | 60
	// rail2
	{4,40,-50,-30,1,60}, // 25+5  | 70
	{4,40,30,50,1,60}, // 25+5 + 20   | 90

	// rail 3
	{2,42,-6,6,15,80},  //15+17 | 75 

	// rail 4 @60
	{4,60,-10,10,1,60},//15+5  | 75
	{1,62,-60,60,4,100},// 20 wall/up |75~160
	// container 5 @67
	{6,67,-60,60,1,1000},//50  | 110
	// rail 6
	{4,88,-50,-30,1,60}, // 140
	{4,88,30,50,1,60},
	// rail 7
	{4,95,-10,10,1,60},//105
	// rail 8 @105
	{9,105,-50,-30,1,90},//15+20  | 145
	{9,105,30,50,1,90},
	// rail 9
	{4,110,-50,-30,1,60}, // 160
	{4,110,30,50,1,60},
	// grand 10@ 120
	{1,120,-30,30,7,150}, // up | 240
	// rail 11
	{4,130,-10,10,1,60}, //170
	// rail 12
	{4,140,-50,-30,1,60}, // 200
	{4,140,30,50,1,60},
	// rail 13@145
	{2,165,-6,6,15,80},// 320
	// rail 14 
	{9,183,-50,-30,1,90}, // 220
	{9,183,30,50,1,90},
	// container(parachute) 15
	{1,214,-60,60,6,150},// 320
	// container 16 
	{6,221,-60,60,1,1500},
	// rail 17 
	{4,245,-10,10,1,60}, //255
	// rail 18 
	{4,253,-50,-30,1,60}, // 283
	{4,253,30,50,1,60},
	// container(parachute) 19
	{1,270,-20,20,6,150},// 320
	// rail 20 
	{4,280,-10,10,1,60},//290
	// container 21 @285
	{1,285,-60,-20,6,150}, // Right 640
	{1,285,20,60,6,150}, //Left 640
	// rail22 @295
	{4,295,-10,10,1,60}, //305
	// info ( double jump & controls )@300
	{5,300,-60,60,1,0},
	// rail 23
	{4,305,-50,-30,1,60}, // 335
	{4,305,30,50,1,60},
	// rail
	{4,310,-10,10,1,60}, //320
	// gran  
	{1,320,-30,30,7,150},// 470
	// rail
	{3,335,-60,-30,1,80},// Right 
	{3,335,30,60,1,80},// Left
	{4,340,-50,-30,1,60}, // 370
	{4,340,30,50,1,60},
	// @345 upwall/up | 540~620
	{1,345,-60,-30,6,150,},//Right   
	{1,345,30,60,6,150},//Left  
	// rail 
	{4,360,-10,10,1,60}, //370
	// container(parachute) 28 @362
	{1,365,-60,60,6,150},
	// rail 
	{2,375,-6,6,15,80}, //410
	// rail  
	{4,395,-50,-30,1,60}, // 425
	{4,395,30,50,1,60},
	// rail 
	{2,400,-6,6,15,80}, 
	// rail 33 
	{4,440,-50,-30,1,60}, 
	{4,440,30,50,1,60},
	// rail 34 @445
	{1,445,-60,60,6,100},
	// rail no fall wall 35 @465
	{9,465,-50,-30,1,90},
	{9,465,30,50,1,90},
	{2,470,-6,6,25,80},// restart
	// rail 
	{4,530,-50,-30,1,60},
	{4,530,30,50,1,60},
	// rail 38 @535
	{1,535,-60,60,6,120},
	// rail 39 @555
	{9,564,-50,-30,1,90},
	{9,564,30,50,1,90},
	// rail 40 
	{4,580,-10,10,1,60},//590
	{5,600,-60,60,1,0},
	// container(parachute) 42 @ 620
	{1,605,-60,60,4,100},
	// parachute
	{6,630,-60,61,1,1500},
	{4,660,-10,10,1,60},//670
	{4,680,-10,10,1,60},//690
	{4,700,-10,10,1,60},//710
	{4,740,-10,10,1,60},//720
	{4,780,-10,10,1,60},//740
	{6,800,-60,60,1,1500},
	{4,830,-50,-30,1,60}, // 860
	{4,830,30,50,1,60},
	// upwall @ 840
	{1,840,-30,30,7,150},// 990
	// rail  
	{3,863,-60,-30,1,80},// Right 
	{3,863,30,60,1,80},// Left
	{4,865,-50,-30,1,60}, // 895
	{4,865,30,50,1,60},
	// grand
	{1,869,-20,20,7,150},// 1020
	// rail 
	{4,890,-10,10,1,60},
	// rail no fall wall
	{9,895,-50,-30,1,90},
	{9,895,30,50,1,90},
	{5,900,-60,60,1,0},
	{1,905,-60,60,6,150},		
	// parachute @ 935
	{6,935,-60,60,1,1500},
	// rail 
	{4,964,-10,10,1,60}, //974
	// container(parachute) 51 @970
	{1,970,0,60,6,150},
	// rail  60
	{4,979,-40,-20,1,60},
	// container(parachute) 52 @985+9 
	{1,985,-60,0,6,150},
	// rail  60
	{4,994,20,40,1,60},
	// rail no fall wall
	{9,1020,-10,10,1,90},
	//rail high jump
	{4,1031,-10,10,1,60},
	// rail 5
	{4,1060,-50,-30,1,60},
	{4,1060,30,50,1,60},
	// gira 1088
	{1,1065,-30,30,6,100},
	//rail
	{4,1090,-50,-30,1,60},
	{4,1090,30,50,1,60},
	// (parachute) 55 @1100
	{1,1105,-60,60,6,150},
	// rail two levels @ 1123+9
	{3,1130,-60,-30,1,80},// Right 
	{3,1130,30,60,1,80},// Left
	{9,1131,-10,10,1,90},	
	//container 58 @ 1140
	{6,1138,-60,60,1,1000},//50
	// rail									
	{4,1160,-10,10,1,60},//1623,1170
	// container(parachute) 59 @ 1118
	{1,1170,-20,20,6,100},    
	// rail
	{4,1180,-10,10,1,60},
	// rail
	{4,1190,-10,10,1,60},
	// info ( double jump & controls )@1190+15
	{5,1200,-60,60,1,0},
	// rail 2
	{3,1205,-60,-30,1,80},// Right 
	{3,1205,30,60,1,80},// Left
	// rail 3
	{4,1209,-50,-30,1,60},
	{4,1209,30,50,1,60},
	// rail no fall 
	{9,1213,-50,-30,1,90},
	{9,1213,30,50,1,90},
	// parachute with wall@
	{6,1216,-60,61,1,1000},
	// rail
	{4,1240,-10,10,1,60},//1270
	// upwall no fall
	{9,1250,-10,10,1,90},
	// rail 
	{4,1265,-10,10,1,60},
	// gran
	{9,1270,-10,10,1,90},
	// gran+parachute
	{6,1273,-60,60,1,1000},
	// rail@1530
	{2,1295,-6,6,10,80},
	//rail with restart
	{4,1305,-10,10,1,60},
	{2,1310,-46,-34,15,80},
	{2,1310,34,46,15,80},
	// rail no fall
	{4,1330,-50,-30,1,60},
	{4,1330,30,50,1,60},
	// parachute 
	{6,1336,-60,61,1,1500},
	{4,1370,-10,10,1,60},
	// parachute 
	{6,1380,-60,60,1,1000},
	// rail no fall
	{9,1405,-50,-30,1,90},
	{9,1405,30,50,1,90},
	// 2*parachute 
	{6,1410,-60,61,1,2000},
	{9,1440,-10,10,1,90},
	// cont
	{6,1461,-60,60,1,1000},
	// rail
	{4,1485,-10,10,1,60},
	{7,1500,-60,60,1,0},
	{8,1510,-60,60,1,0}}; // 1640
	/**
	 * Same array object as obstacleTable, not a copy, so writes through either name show in both.
	 */
	public static int[][] activeTable = obstacleTable;
	/**
	 * Set once when the class loads; if activeTable is replaced, this size must be updated too.
	 */
	public static int activeTableSize = activeTable.length;

}

// TrickTable
