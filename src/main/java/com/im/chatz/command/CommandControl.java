/*
 * Maps chat messages to per-screen view types and back again, using the ordered command list held
 * by the ChatManager singleton. Each screen has a count method, a method that turns a chat into a
 * type and a method that turns a type back into a command. All three use the command's index in
 * that list, so the list must keep its order between these calls. The grid and special-input
 * methods join every command's item views into one flat sequence. They then map a flat position
 * back to the command that owns it and to the index inside that command's own list.
 */
package com.im.chatz.command;

import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;

import java.util.ArrayList;

public class CommandControl
{
	/**
	 * Chat-list types run from 0 to size-1, one for each command, so the count equals the list
	 * size.
	 */
	public static int getChatListActivityTypeCount()
	{
		return ChatManager.getInstance().commandList.size();
	}

	/**
	 * Stops at the first command whose isCommand gives non-null and returns its list index; when
	 * nothing matches, the result stays 0.
	 */
	public static int getChatListActivityTypeInt(IMChat chat)
	{
		int chatactivitytype = 0;
		for(int i = 0; i < ChatManager.getInstance().commandList.size(); i++)
		{
			Command command = ChatManager.getInstance().commandList.get(i);

			if(command.isCommand(chat) != null)
			{
				chatactivitytype = i;
				break;
			}
		}
		return chatactivitytype;
	}


	public static Command getChatListActivityCommandByType(int type)
	{
		return ChatManager.getInstance().commandList.get(type);
	}


	/**
	 * Type 0 is for chats that no command claims, 1..n for incoming messages and n+1..2n for
	 * outgoing ones, where n is the command count; hence 2n+1 types.
	 */
	public static  int getChatActivityTypeCount()
	{
		return 2*ChatManager.getInstance().commandList.size()+1;
	}


	/**
	 * There is no break, so when several commands match, the last one sets the type. With n = 3
	 * and index 1 matching, an incoming chat (isComMsg 1) gives 2 and any other chat gives 1+3+1 =
	 * 5.
	 */
	public static int getChatActivityTypeInt(IMChat chat)
	{

		int chatactivitytype = 0;
		for(int i = 0; i < ChatManager.getInstance().commandList.size(); i++)
		{
			Command command = ChatManager.getInstance().commandList.get(i);

			if(command.isCommand(chat) != null)
			{

				if(1 == chat.isComMsg)
				{
					chatactivitytype = i+1;
				}
				else
				{
					chatactivitytype = i + ChatManager.getInstance().commandList.size()+1;
				}

			}
		}
		return chatactivitytype;
	}


	/**
	 * Reverses getChatActivityTypeInt for types 1 to 2n. With n = 3, type 5 gives position 2 and
	 * so index 1. Type 2 gives position -1, so index type-1 = 1 is used, which is the same
	 * command.
	 */
	public static Command getChatActivityCommandByType(int type)
	{
		Command command1 = null;
		int position = type - ChatManager.getInstance().commandList.size();
		if(position > 0)
		{
			command1 = ChatManager.getInstance().commandList.get(position-1);
		}else
		{
			command1 = ChatManager.getInstance().commandList.get(type - 1);
		}
		return command1;
	}


	/**
	 * Type 0 is kept for chats without a message-list view, so the count is the list size plus
	 * one.
	 */
	public static int getChatMessageActivityTypeCount()
	{
		return ChatManager.getInstance().commandList.size()+1;
	}

	/**
	 * Returns index+1 of the last matching command that also has a message-list item class, or 0
	 * when there is none.
	 */
	public static int getChatMessageActivityTypeInt(IMChat chat)
	{
		int messagetype = 0;
		for(int i = 0; i < ChatManager.getInstance().commandList.size(); i++)
		{
			Command command = ChatManager.getInstance().commandList.get(i);
			if(command.isCommand(chat) != null)
			{
				if(command.getchatMessageListActivityItem() != null)
				{
					messagetype = i+1;
				}
			}
		}
		return messagetype;
	}

	/**
	 * Type counts from 1 over the full command list, as in getChatMessageActivityTypeInt.
	 * A type past the list, or whose command has no message-list item, returns null.
	 */
	public static Command getChatMessageActivityCommandByType(int type)
	{
		Command command1 = null;
		ArrayList<Command> commands = new ArrayList<Command>();
		for(int i = 0; i < ChatManager.getInstance().commandList.size(); i++)
		{
			if(ChatManager.getInstance().commandList.get(i).getchatMessageListActivityItem() != null)
			{
				commands.add(ChatManager.getInstance().commandList.get(i));
			}
		}

		if(ChatManager.getInstance().commandList.size() > (type -1)
				&& ChatManager.getInstance().commandList.get(type -1).getchatMessageListActivityItem() != null)
		{
			return ChatManager.getInstance().commandList.get(type -1);
		}

		return command1;

	}


	public static int geChatTransMoreActivityTypeCount()
	{
		return ChatManager.getInstance().commandList.size()+1;
	}


	/**
	 * Uses the same scheme as the message-list types: 0 for none, otherwise index+1 of the last
	 * matching command that has a trans-more item.
	 */
	public static int geChatTransMoreActivityTypeInt(IMChat chat)
	{
		int messagetype = 0;
		for(int i = 0; i < ChatManager.getInstance().commandList.size(); i++)
		{
			Command command = ChatManager.getInstance().commandList.get(i);
			if(command.isCommand(chat) != null)
			{
				if(command.getchatTransMoreActivityItem() != null)
				{
					messagetype = i+1;
				}
			}
		}
		return messagetype;
	}


	public static Command getChatTransMoreActivityCommandByType(int type)
	{
		// Expects a type from 1 to the list size, as produced by geChatTransMoreActivityTypeInt;
		// this method checks for no item.
		return ChatManager.getInstance().commandList.get(type - 1);
	}

	/**
	 * Returns 0 for none, otherwise index+1 of the last matching command that has a collection
	 * item.
	 */
	public static int geChatCollectionActivityTypeInt(IMChat chat)
	{
		int messagetype = 0;
		for(int i = 0; i < ChatManager.getInstance().commandList.size(); i++)
		{
			Command command = ChatManager.getInstance().commandList.get(i);
			if(command.isCommand(chat) != null)
			{
				if(command.getchatCollectionActivityItem() != null)
				{
					messagetype = i+1;
				}
			}
		}
		return messagetype;
	}


	public static Command getChatCollectionActivityCommandByType(int type)
	{
		return ChatManager.getInstance().commandList.get(type - 1);
	}


	//--------------------------------这里操作chatctivity扩展图标信息----------------------------------------

	public static int getChatActivityGridViewCount(IMChat chat)
	{
		// Commands whose grid list is null add nothing, so the total is the length of the
		// flattened grid that the two lookups below index into.
		int count = 0;
		for(Command command : ChatManager.getInstance().commandList)
		{
			if(command.getBaseChatGridItemViews(chat) != null)
			{
				count += command.getBaseChatGridItemViews(chat).size();
			}
		}

		return count;
	}

	public static Command getCommandEntityByPositonForChatActivityGrid(IMChat chat,int position)
	{
		// Walks the commands in list order, adding up grid sizes, and returns the first command
		// whose running total passes position; returns null when position is at or past the total.
		Command commandres = null;
		int count = 0;


		for(Command command : ChatManager.getInstance().commandList)
		{
			if(command.getBaseChatGridItemViews(chat) == null)
			{
				continue;
			}

			count += command.getBaseChatGridItemViews(chat).size();
			if(position  <= (count -1))
			{
				commandres = command;
				break;
			}
		}
		return commandres;
	}

	public static int getPositonForChatActivityGridByPosition(IMChat chat,int position)
	{
		int positionres = -1;
		int count = 0;


		for(Command command : ChatManager.getInstance().commandList)
		{

			if(command.getBaseChatGridItemViews(chat) == null)
			{
				continue;
			}

			count += command.getBaseChatGridItemViews(chat).size();
			if(position  <= (count -1))
			{
				// Turns a flat position into an index inside this command's list. For grid sizes 2
				// and 3 and position 3, count reaches 5 at the second command, giving 3 - 5 + 3 =
				// 1.
				positionres = command.getBaseChatGridItemViews(chat).size() - count +position;
				break;
			}

		}
		return positionres;
	}


	//--------------------------这里是chat收件箱界面的特殊输入框--------------------------------------------------

	public static int getChatActivitySpecialInputCount(IMChat chat)
	{
		// Uses the same flattening as the grid, but over each command's special-input views.
		int count = 0;
		for(Command command : ChatManager.getInstance().commandList)
		{
			if(command.getBaseSpecialInputItemViews(chat) != null)
			{
				count += command.getBaseSpecialInputItemViews(chat).size();
			}

		}
		return count;
	}

	public static Command getCommandEntityByPositonForChatActivitySpecialInput(IMChat chat,int position)
	{
		Command commandres = null;
		int count = 0;


		for(Command command : ChatManager.getInstance().commandList)
		{
			if(command.getBaseSpecialInputItemViews(chat) == null)
			{
				continue;
			}

			count += command.getBaseSpecialInputItemViews(chat).size();
			if(position <= (count -1))
			{
				commandres = command;
				break;
			}
		}
		return commandres;
	}

	public static int getPositonForChatActivitySpecialInputByPosition(IMChat chat,int position)
	{
		int positionres = -1;
		int count = 0;


		for(Command command : ChatManager.getInstance().commandList)
		{
			if(command.getBaseSpecialInputItemViews(chat) == null)
			{
				continue;
			}

			count += command.getBaseSpecialInputItemViews(chat).size();
			if(position <= (count -1))
			{
				// Works like the grid lookup: size - running total + position gives the local
				// index, and -1 remains when position exceeds the total.
				positionres = command.getBaseSpecialInputItemViews(chat).size() - count +position;
				break;
			}

		}
		return positionres;
	}


	/**
	 * There is no break, so the last matching command in list order is returned, or null when none
	 * matches.
	 */
	public static Command getCommandEntityByCommand(IMChat chat)
	{
		Command command1 = null;

		for(Command command : ChatManager.getInstance().commandList)
		{
			if(command.isCommand(chat) != null)
			{
				command1 = command;
			}
			
		}
		return command1;
	}
	
}
