/*
 * Builds tiled panorama meshes, either a sphere or a cube, and wraps the result in a FrameSource
 * that serves each tile's vertices, triangle indices and texture coordinates by tile index. build
 * picks the shape; buildSphere and buildCube compute every array up front and capture the lists in
 * an anonymous FrameSource, so later calls only read them. The order in which tiles are appended
 * to the lists defines the tile index, and each getPoint turns that index back into a grid
 * position, so the two must stay in step. getNormals returns the base texture grid that every tile
 * shares.
 */
package com.tencent.street;

import android.graphics.Point;

import java.util.ArrayList;

public class MeshBuilder {
	/**
	 * For CUBE, TILE_COL counts columns across all six faces and is divided by 6 with integer
	 * division, so 24 gives 4 columns per face. Any other type throws a RuntimeException.
	 */
	public static FrameSource build(final ModelType type, final int R, final int TILE_COL, final int TILE_ROW, final int COL_SEG_PER_TILE, final int ROW_SEG_PER_TILE){
		FrameSource g;
		switch(type){
		case SPHERE:
			g=buildSphere(R, TILE_COL, TILE_ROW, COL_SEG_PER_TILE, ROW_SEG_PER_TILE);
			break;
		case CUBE:
			g=buildCube(R, TILE_COL/6, TILE_ROW, COL_SEG_PER_TILE, ROW_SEG_PER_TILE);
			break;
			default:
				throw new RuntimeException("the model type:"+type+" is not support");
		}
		return g;
	}
	private static FrameSource buildSphere(final int R, final int TILE_COL, final int TILE_ROW, final int COL_SEG_PER_TILE, final int ROW_SEG_PER_TILE){
		final int SPHERE_SEG_COL=TILE_COL*COL_SEG_PER_TILE;
		final int SPHERE_SEG_ROW=TILE_ROW*ROW_SEG_PER_TILE;// the model have row segment
		final int tileSize=TILE_COL*TILE_ROW;
		final ArrayList<float[]> thumbsTextureCoords=new ArrayList<float[]>();
		// Per-tile base coordinates from 0 to 1 within a single tile, shared by all tiles. The
		// layout matches the vertex order, and u is reversed.
		float[] textureCoords=new float[(COL_SEG_PER_TILE+1)*(ROW_SEG_PER_TILE+1)*2];
		final ArrayList<float[]> vertexList=new ArrayList<float[]>();
		final ArrayList<short[]> IndexList=new ArrayList<short[]>();
		// build the thumb and base texture coord
		int loop,loop1,loop2,loop3;
		int tmp;
		// The tile order is column-major: for each column x, every row y. This is the same order
		// as the vertex loop below.
		for(loop=0;loop<TILE_COL;loop++){
			for(loop1=0;loop1<TILE_ROW;loop1++){
				float[] coords=new float[(COL_SEG_PER_TILE+1)*(ROW_SEG_PER_TILE+1)*2];
				thumbsTextureCoords.add(coords);
				for(loop2=0;loop2<=COL_SEG_PER_TILE;loop2++){
					for(loop3=0;loop3<=ROW_SEG_PER_TILE;loop3++){
						tmp=((ROW_SEG_PER_TILE+1)*loop2+loop3)*2;
						// u counts down from 1 as the global column rises, so the texture runs
						// right to left. With 8 total column segments, column 0 gives 1 and column
						// 2 gives 0.75.
						coords[tmp]=(float)((double)(SPHERE_SEG_COL-(loop*COL_SEG_PER_TILE+loop2))/SPHERE_SEG_COL);
						coords[tmp+1]=(float)((double)(loop1*ROW_SEG_PER_TILE+loop3)/SPHERE_SEG_ROW);
					}
				}
			}
		}
		double col=0;
		double row=0;
		for(col=0;col<=COL_SEG_PER_TILE;col++){
			for(row=0;row<=ROW_SEG_PER_TILE;row++){
				tmp=(int) ((ROW_SEG_PER_TILE+1)*col+row)*2;
				textureCoords[tmp]=(float)((double)(COL_SEG_PER_TILE-col)/COL_SEG_PER_TILE);
				textureCoords[tmp+1]=(float)((double)row/ROW_SEG_PER_TILE);
			}
		}
		// Longitude spans 2π across all column segments. Latitude spans π across all row segments.
		double deltaPhy=Math.PI*2/SPHERE_SEG_COL;
		double deltaTheta=Math.PI/SPHERE_SEG_ROW;
		double theta,phy;
		for(int x=0;x<TILE_COL;x++){
			int phy2,phy1;
			phy1=COL_SEG_PER_TILE*(x); 
			phy2=COL_SEG_PER_TILE*(x+1);
			for(int y=0;y<TILE_ROW;y++){
				int theta1,theta2;
				// Row indices are shifted by half the total rows so that theta runs from -π/2 to
				// π/2. With TILE_ROW=4 and ROW_SEG_PER_TILE=2, tile y=0 covers indices -4..-2,
				// which is theta -π/2..-π/4.
				theta1=(y*ROW_SEG_PER_TILE)-SPHERE_SEG_ROW/2;
				theta2=((y+1)*ROW_SEG_PER_TILE)-SPHERE_SEG_ROW/2;
				// Each tile owns its boundary vertices, which are duplicated in neighbouring
				// tiles, so indices stay local to the tile. Vertices are stored column by column,
				// with (theta2-theta1+1) per column.
				float[] vertices=new float[(phy2-phy1+1)*(theta2-theta1+1)*3];
				vertexList.add(vertices);
				int index=0;
				for(loop=phy1;loop<=phy2;loop++){
					for(loop1=theta1;loop1<=theta2;loop1++){
						theta=loop1*deltaTheta;
						phy=loop*deltaPhy;
						Vertex v=sphereVertex(phy, theta, R);
						vertices[index++]=v.x;vertices[index++]=v.y;vertices[index++]=v.z;
					}
				}
				index=0;
				// This size is larger than the (COL_SEG_PER_TILE*ROW_SEG_PER_TILE*6) entries that
				// the loops write, and the unwritten tail stays 0.
				int indexCount=(phy2-phy1+1)*(theta2-theta1+1)*3*2;
				short[] idxArray=new short [indexCount];
				IndexList.add(idxArray);
				for(loop=phy1;loop<phy2;loop++){
					for(loop1=theta1;loop1<theta2;loop1++){
						int tmp2,tmp3;
						// tmp2 is the first vertex of the current column and tmp3 the first of the
						// next. Each quad becomes two triangles. With a stride of 3, the first
						// quad gives 0,3,4 and 4,1,0.
						tmp2=(loop-phy1)*(theta2-theta1+1);
						tmp3=(loop-phy1+1)*(theta2-theta1+1);
						idxArray[index++]=(short) (tmp2+(loop1-theta1));
						idxArray[index++]=(short) (tmp3+(loop1-theta1));
						idxArray[index++]=(short) (tmp3+1+(loop1-theta1));
						idxArray[index++]=(short) (tmp3+1+(loop1-theta1));
						idxArray[index++]=(short) (tmp2+1+(loop1-theta1));
						idxArray[index++]=(short) (tmp2+(loop1-theta1));
					}
				}
				
			}
		}
		return new FrameSource() {
			
			@Override
			public ModelType getInfo() {
				return ModelType.SPHERE;
			}
			
			@Override
			public Point getPoint(int index) {
				int x,y;
				// Inverts index = x*TILE_ROW + y from the build order, and mirrors x to follow the
				// reversed u. With TILE_COL=4 and TILE_ROW=2, index 3 gives (2,1).
				x=TILE_COL-1-index/(TILE_ROW);
				y=index%TILE_ROW;
				return new Point(x, y);
			}
			
			@Override
			public float[] getVertices(int index) {
				return vertexList.get(index);
			}
			
			@Override
			public int getCount() {
				return tileSize;
			}
			
			@Override
			public float[] getTexCoords(int index) {
				return thumbsTextureCoords.get(index);
			}
			
			@Override
			public float[] getNormals(int index) {
				return textureCoords;
			}
			
			@Override
			public short[] getIndices(int index) {
				return IndexList.get(index);
			}
		};
	}
	/**
	 * theta is latitude and phy is longitude. y is negated so that theta=-π/2 lands at y=R. For
	 * example, phy=0 and theta=0 give (0,0,R).
	 */
	private static Vertex sphereVertex(double phy,double theta,int R){
		float vx=((float) (Math.cos(theta)*Math.sin(phy))*R);
		float vy=-(float) Math.sin(theta)*R;
		float vz=((float) (Math.cos(theta)*Math.cos(phy))*R);
		return new Vertex(vx, vy, vz);
	}

	/**
	 * Here TILE_COL is per face. Faces are appended as front, right, back, left, top and bottom,
	 * each with TILE_ROW×TILE_COL tiles in row-major order. The thumb coordinates and getPoint
	 * rely on this order.
	 */
	private static FrameSource buildCube(final int R, final int TILE_COL, final int TILE_ROW, final int COL_SEG_PER_TILE, final int ROW_SEG_PER_TILE){
		int tmp;
		final int TILE_SIZE=TILE_COL*6*TILE_ROW;
		int GRID_V_SIZE=(ROW_SEG_PER_TILE+1)*(COL_SEG_PER_TILE+1);
		final ArrayList<float[]> vertexList=new ArrayList<float[]>();
		float halfR=R/2;
		float left=-halfR,right=halfR,top=halfR,bottom=-halfR;
		float zNear=halfR,zFar=-halfR;
		// These are the distances between adjacent grid vertices along each axis of a face edge of
		// length R.
		float unitX=Math.abs(left-right)/(TILE_COL*COL_SEG_PER_TILE);
		float unitY=Math.abs(top-bottom)/(TILE_ROW*ROW_SEG_PER_TILE);
		float unitZ=Math.abs(zNear-zFar)/(TILE_COL*COL_SEG_PER_TILE);
		float TILE_WID=(float)R/TILE_COL;
		float TILE_HEI=(float)R/TILE_ROW;
		int loop;
		float tmp1,tmp2;
		int tmp5;
		float x,y,z;
		{
			// the front face
			for(int tyy=0;tyy<TILE_ROW;tyy++){
				for(int txx=0;txx<TILE_COL;txx++){
					// Vertices are row-major, j then i, with a stride of COL_SEG_PER_TILE+1. The
					// shared index and texture arrays below assume this layout.
					float[] frontFaceTile=new float[GRID_V_SIZE*3];
					vertexList.add(frontFaceTile);
					tmp=0;
					tmp1=left+txx*TILE_WID;
					tmp2=top-tyy*TILE_HEI;
					for(int j=0;j<=ROW_SEG_PER_TILE;j++){
						for(int i=0;i<=COL_SEG_PER_TILE;i++){
							x=tmp1+i*unitX;
							y=tmp2-j*unitY;
							frontFaceTile[tmp++]=x;frontFaceTile[tmp++]=y;frontFaceTile[tmp++]=zFar;
						}
					}
				}
			}
		}
		// the right face
		{
			for(int tyy=0;tyy<TILE_ROW;tyy++){
				for(int txx=0;txx<TILE_COL;txx++){
					float[] rightFace=new float[GRID_V_SIZE*3];
					vertexList.add(rightFace);
					tmp5=0;
					// The right face walks from zFar toward zNear at x=right. The left face below
					// walks back from zNear at x=left.
					z=zFar+txx*TILE_WID;
					y=top-tyy*TILE_HEI;
					for(int j=0;j<=ROW_SEG_PER_TILE;j++){
						for(int i=0;i<=COL_SEG_PER_TILE;i++){
							float tz,ty;
							tz=z+i*unitZ;
							ty=y-j*unitY;
							rightFace[tmp5++]=right;rightFace[tmp5++]=ty;rightFace[tmp5++]=tz;
						}
					}
				}
			}
		}
		{
			// the back face
			for(int tyy=0;tyy<TILE_ROW;tyy++){
				for(int txx=0;txx<TILE_COL;txx++){
					float[] backFace=new float[GRID_V_SIZE*3];
					vertexList.add(backFace);
					tmp5=0;
					x=right-txx*TILE_WID;
					y=top-tyy*TILE_HEI;
					for(int j=0;j<=ROW_SEG_PER_TILE;j++){
						for(int i=0;i<=COL_SEG_PER_TILE;i++){
							float tx,ty;
							tx=x-i*unitX;
							ty=y-j*unitY;
							backFace[tmp5++]=tx;backFace[tmp5++]=ty;backFace[tmp5++]=zNear;
						}
					}
				}
			}
		}
		// the left face
		{
			for(int tyy=0;tyy<TILE_ROW;tyy++){
				for(int txx=0;txx<TILE_COL;txx++){
					float[] leftFace=new float[GRID_V_SIZE*3];
					vertexList.add(leftFace);
					tmp5=0;
					z=zNear-txx*TILE_WID;
					y=top-tyy*TILE_HEI;
					for(int j=0;j<=ROW_SEG_PER_TILE;j++){
						for(int i=0;i<=COL_SEG_PER_TILE;i++){
							float tz,ty;
							tz=z-i*unitZ;
							ty=y-j*unitY;
							
							leftFace[tmp5++]=left;leftFace[tmp5++]=ty;leftFace[tmp5++]=tz;
						}
					}
				}
			}
		}
		// the top face
		{
			for(int tyy=0;tyy<TILE_ROW;tyy++){
				for(int txx=0;txx<TILE_COL;txx++){
					float[] topFace=new float[GRID_V_SIZE*3];
					vertexList.add(topFace);
					tmp5=0;
					x=left+txx*TILE_WID;
					// Top tiles step from zNear toward zFar row by row. The bottom face steps from
					// zFar toward zNear.
					z=zNear-tyy*TILE_HEI;
					for(int j=0;j<=ROW_SEG_PER_TILE;j++){
						for(int i=0;i<=COL_SEG_PER_TILE;i++){
							float tz,tx;
							tx=x+i*unitX;
							tz=z-j*unitZ;
							topFace[tmp5++]=tx;topFace[tmp5++]=top;topFace[tmp5++]=tz;
						}
					}
				}
			}
		}
		// the bottom face
		{
			for(int tyy=0;tyy<TILE_ROW;tyy++){
				for(int txx=0;txx<TILE_COL;txx++){
					float[] bottomFace=new float[GRID_V_SIZE*3];
					vertexList.add(bottomFace);
					tmp5=0;
					x=left+txx*TILE_WID;
					z=zFar+tyy*TILE_HEI;
					for(int j=0;j<=ROW_SEG_PER_TILE;j++){
						for(int i=0;i<=COL_SEG_PER_TILE;i++){
							float tz,tx;
							tx=x+i*unitX;
							tz=z+j*unitZ;
							bottomFace[tmp5++]=tx;bottomFace[tmp5++]=bottom;bottomFace[tmp5++]=tz;
						}
					}
				}
			}
		}
		
		// With COL_SEG_PER_TILE=2, the vertex i=1, j=0 sits at slot 2 and gets (0.5, 0).
		float[] textureCoords=new float[GRID_V_SIZE*2];
		int tmp6;
		// the base texture coords shared by every tile
		for(int j=0;j<=ROW_SEG_PER_TILE;j++){
			for(int i=0;i<=COL_SEG_PER_TILE;i++){
				tmp6=(j*(COL_SEG_PER_TILE+1)+i)*2;
				textureCoords[tmp6]=(float) i/(COL_SEG_PER_TILE);
				textureCoords[tmp6+1]=(float)j/(ROW_SEG_PER_TILE);
			}
		}
		float s,t;
		int u,v;
		int inc=0;
		// the triangle indices shared by every tile
		short[] indices=new short[ROW_SEG_PER_TILE*COL_SEG_PER_TILE*6];
		short a,b,c,d,e,f;
		// One index array serves every tile because all tiles share the same grid layout. With
		// COL_SEG_PER_TILE=2, the first quad yields 1,0,3 and 3,4,1.
		for(int i=0;i<ROW_SEG_PER_TILE;i++){
			for(int j=0;j<COL_SEG_PER_TILE;j++){
				a=(short) ((COL_SEG_PER_TILE+1)*i+j);
				b=(short) ((COL_SEG_PER_TILE+1)*i+j+1);
				c=(short) ((COL_SEG_PER_TILE+1)*(i+1)+j);
				d=(short) ((COL_SEG_PER_TILE+1)*(i+1)+j);
				e=(short) ((COL_SEG_PER_TILE+1)*(i+1)+j+1);
				f=(short) ((COL_SEG_PER_TILE+1)*(i)+j+1);
				indices[inc++]=b;indices[inc++]=a;indices[inc++]=c;
				indices[inc++]=d;indices[inc++]=e;indices[inc++]=f;
			}
		}
		// build the thumb texture for the whole cube
		int SEGMENT_COL_PER_FACE=TILE_COL*COL_SEG_PER_TILE;
		float SEGMENT_ROW_PER_FACE=TILE_ROW*ROW_SEG_PER_TILE;
		float TOTAL_SEGMENT_COL=SEGMENT_COL_PER_FACE*6;
		final ArrayList<float[]> thumbsTextureCoords=new ArrayList<float[]>();
		// The six faces sit side by side in one texture strip, so s spans 6 faces' worth of
		// columns while t covers a single face. With TILE_COL=1 and COL_SEG_PER_TILE=4, face 2
		// starts at u=8, giving s=8/24.
		for(loop=0;loop<6;loop++){
			for(int ty=0;ty<TILE_ROW;ty++){
				v=(int) (ty*ROW_SEG_PER_TILE);
				for(int tx=0;tx<TILE_COL;tx++){
					u=(int) (tx*COL_SEG_PER_TILE+loop*SEGMENT_COL_PER_FACE);
					float tmpArray[]=new float[GRID_V_SIZE*2];
					thumbsTextureCoords.add(tmpArray);
					inc=0;
					for(int j=0;j<=ROW_SEG_PER_TILE;j++){
						for(int i=0;i<=COL_SEG_PER_TILE;i++){
							s=(float)(i+u)/TOTAL_SEGMENT_COL;
							t=(float)(j+v)/SEGMENT_ROW_PER_FACE;
							tmpArray[inc++]=s;tmpArray[inc++]=t;
						}
					}
				}
			}
		}
		return new FrameSource() {
			
			@Override
			public ModelType getInfo() {
				return ModelType.CUBE;
			}
			
			@Override
			public Point getPoint(int index) {
				int x,y;
				int GRID_PER_FACE=TILE_COL*TILE_ROW;
				// type is the face number. x places the tile's column after TILE_COL columns per
				// earlier face. With TILE_COL=2 and TILE_ROW=2, index 5 gives face 1 and the point
				// (3,0).
				int type=index/GRID_PER_FACE;
				x=TILE_COL*type+index%TILE_COL;
				y=index%GRID_PER_FACE/TILE_COL;
				Logger2.logDebug("point key:"+x+","+y);
				return new Point(x, y);
			}
			
			@Override
			public float[] getVertices(int index) {
				return vertexList.get(index);
			}
			
			@Override
			public int getCount() {
				// Equals 6*TILE_COL*TILE_ROW, which is the number of arrays in each list.
				return TILE_SIZE;
			}
			
			@Override
			public float[] getTexCoords(int index) {
				return thumbsTextureCoords.get(index);
			}
			
			@Override
			public float[] getNormals(int index) {
				return textureCoords;
			}
			
			@Override
			public short[] getIndices(int index) {
				// The same array is returned for any index.
				return indices;
			}
		};
	}
}
